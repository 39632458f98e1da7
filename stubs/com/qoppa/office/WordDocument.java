/*
 * Stand-in for Qoppa's Word converter (commercial, not served), written for this project with only
 * the members its callers use. The docx is converted by xdocreport's PdfConverter (POI XWPF and
 * iText 2.1.7), which also encrypts it.
 */
package com.qoppa.office;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.xwpf.converter.pdf.PdfConverter;
import org.apache.poi.xwpf.converter.pdf.PdfOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import fr.opensagres.xdocreport.itext.extension.font.ITextFontRegistry;

/**
 * A Word (docx) document saved as PDF.
 */
public class WordDocument {

	private XWPFDocument document;
	private WordConvertOptions options;

	/**
	 * Reads the docx at once; the stream is left open.
	 */
	public WordDocument(InputStream input, WordConvertOptions options) throws Exception {
		this.document = new XWPFDocument(input);
		this.options = options != null ? options : new WordConvertOptions();
	}

	public void saveAsPDF(OutputStream out) throws Exception {
		saveAsPDF(out, null);
	}

	/**
	 * With settings the PDF is encrypted. The stream is left open.
	 */
	public void saveAsPDF(OutputStream out, final PDFSecuritySettings settings) throws Exception {
		PdfOptions pdfOptions = PdfOptions.create();
		pdfOptions.fontProvider((family, encoding, size, style, color) -> getFont(family, encoding, size, style, color));
		if ( settings != null ) {
			final int type;
			switch (settings.encryptType) {
				case 0: type = PdfWriter.STANDARD_ENCRYPTION_128; break;
				case 1: type = PdfWriter.ENCRYPTION_AES_128; break;
				case 2: type = PdfWriter.STANDARD_ENCRYPTION_40; break;
				default: throw new IllegalArgumentException("encryption type " + settings.encryptType + " is not supported");
			}
			pdfOptions.setConfiguration(writer -> {
				try {
					writer.setEncryption(bytes(settings.openPassword), bytes(settings.permissionsPassword),
							settings.permissions != null ? settings.permissions.getPermissionFlags() : 0, type);
				} catch(Exception ex) {
					throw new ExceptionConverter(ex);
				}
			});
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PdfConverter.getInstance().convert(document, bout, pdfOptions);
		bout.writeTo(out);
		out.flush();
	}

	private static byte[] bytes(String password) {
		return password != null ? password.getBytes() : null;
	}

	/**
	 * The font of the system, else the fallback font, else iText's default.
	 */
	private Font getFont(String family, String encoding, float size, int style, Color color) {
		// the registry looks the system's font folders up on its first call
		Font font = ITextFontRegistry.getRegistry().getFont(family, encoding, size, style, color);
		if ( font.getBaseFont() == null && options.fallbackFontPath != null ) {
			try {
				font = new Font(BaseFont.createFont(options.fallbackFontPath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED), size, style, color);
			} catch(Exception ex) {
				throw new ExceptionConverter(ex);
			}
		}
		return font;
	}

}
