/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use.
 */
package com.aspose.words;

/**
 * The image formats of ImageSaveOptions.
 */
public final class SaveFormat {

	public static final int PNG = 101;
	public static final int BMP = 102;
	public static final int JPEG = 104;

	private SaveFormat() {
	}

}
