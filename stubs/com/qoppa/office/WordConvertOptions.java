/*
 * Stand-in for Qoppa's Word converter (commercial, not served), written for this project with only
 * the members its callers use; WordDocument hands these to iText's font lookup.
 */
package com.qoppa.office;

/**
 * How fonts are found and written while converting.
 */
public class WordConvertOptions {

	String fallbackFontPath = null;

	/**
	 * Fonts are always embedded: xdocreport writes the text as Identity-H, which iText embeds.
	 */
	public void setEmbedFonts(boolean embedFonts) {
	}

	/**
	 * A font file (.ttf, .otf, .ttc,0) for the text whose font is not found.
	 */
	public void setFallbackFontPath(String fallbackFontPath) {
		this.fallbackFontPath = fallbackFontPath;
	}

}
