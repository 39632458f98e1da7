/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use; the folders are registered with iText's FontFactory, where xdocreport's
 * PDF conversion looks fonts up.
 */
package com.aspose.words;

import java.io.File;

import com.lowagie.text.FontFactory;

/**
 * Font folders for every document of the process.
 */
public class FontSettings {

	/**
	 * Registers the fonts of each existing folder (and its subfolders when recursive). Folders
	 * registered earlier stay registered.
	 */
	public static void setFontsFolders(String[] fontFolders, boolean recursive) {
		// Adds to earlier folders; Aspose.Words replaces them.
		for(String folder : fontFolders) {
			if ( folder != null && new File(folder.trim()).isDirectory() ) {
				FontFactory.registerDirectory(folder.trim(), recursive);
			}
		}
	}

}
