/*
 * Supplies iText fonts for document conversion through the xdocreport font registry. getFont
 * starts from the superclass font. For any family that is not one of the 14 standard PDF fonts
 * listed in isBaseFont, it swaps in a base font loaded from a file named in FontConfig. That file
 * is keyed by family and a style suffix built from parseFontStyle. If no key matches, the
 * fontFamily field serves as the file name.
 */
package com.fs.dev.report;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import fr.opensagres.xdocreport.itext.extension.font.AbstractFontRegistry;

import java.awt.Color;

public class XFontProvider extends AbstractFontRegistry {

    /**
     * Last-resort file name for getFont, passed straight to BaseFont.createFont.
     */
    private String fontFamily = null;

    public XFontProvider(){
        super();
    }

    public XFontProvider(String fontFamiliy){
        super();
        fontFamily = fontFamiliy;
    }

    /**
     * Case-insensitive; null matches none of the names and gives false.
     */
    public static boolean isBaseFont(String fontFamily){

        if ("Courier".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Courier-Bold".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Courier-BoldOblique".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Courier-Oblique".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Helvetica".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Helvetica-Bold".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Helvetica-BoldOblique".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Helvetica-Oblique".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Times-Roman".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Times-Bold".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Times-BoldItalic".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Times-Italic".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("ZapfDingbats".equalsIgnoreCase(fontFamily)){
            return true;
        } else if ("Symbol".equalsIgnoreCase(fontFamily)){
            return true;
        }

        return false;
    } 

    /**
     * Only single style values are named. A combination such as BOLD|UNDERLINE (1|4 = 5) falls to
     * default and gives "5".
     */
    public static String parseFontStyle(int style){
        switch (style){
        case Font.NORMAL : {
            return "normal";
        }
        case Font.BOLD : {
            return "bold";
        }
        case Font.ITALIC : {
            return "italic";
        }
        case Font.BOLDITALIC : {
            return "bolditalic";
        }
        case Font.UNDERLINE : {
            return "underline";
        }
        case Font.STRIKETHRU : { 
            return "strike";
        }
        default : {
            return style+"";
        }
        }
    }

    protected String resolveFamilyName(String familyName, int style) {
        return familyName;
    } 

    @Override
    public Font getFont(String fontFamily, String fontEncoding, float fontSize, int fontStyle, Color fontColor) {
        Font font = super.getFont(fontFamily, fontEncoding, fontSize, fontStyle, fontColor);
        String style = parseFontStyle(fontStyle);
        try{
            if (! isBaseFont(fontFamily)){ 

                // Whitespace is removed, so Times New Roman is looked up as TimesNewRoman. A null
                // family throws here, and the catch returns the superclass font.
                fontFamily = fontFamily.replaceAll("\\s","");

                BaseFont bf = null; 

                if (fontStyle == Font.NORMAL){
                    style = "";
                } else {
                    // Example: Arial with BOLD tries Arial_BOLD, then Arial, then DEFAULT_BOLD;
                    // NORMAL tries Arial, then Arial again, then DEFAULT.
                    style = "_"+style.toUpperCase();
                }

                // look up the font file in config: family with style, family, default, then own family
                String fontfilename = FontConfig.getString(fontFamily+style);

                if (fontfilename == null){
                    fontfilename = FontConfig.getString(fontFamily);

                    if (fontfilename == null){
                        fontfilename = FontConfig.getString("DEFAULT"+style);

                        if (fontfilename == null){
                            fontfilename = getFontFamily();
                        }
                    }
                }

                if (fontfilename != null && fontfilename.trim().length()>0){
                    // Loaded with Identity-H encoding and embedded; a blank or missing name leaves
                    // bf null, so the superclass font stands.
                    bf = BaseFont.createFont (fontfilename, "Identity-H", true);
                }

                if (bf != null){
                    // Only the base font changes; size, style and colour come from the superclass
                    // font.
                    font = new Font(bf, font.getSize(), font.getStyle(), font.getColor());
                } 
            }
        }
        catch (Exception ex){
            // A file that cannot be loaded is reported, and the superclass font is returned.
            ex.printStackTrace();
        }
        return font;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    } 

}
