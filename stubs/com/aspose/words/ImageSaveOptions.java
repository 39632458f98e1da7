/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use; Document draws the page with PDFBox and writes it with ImageIO.
 */
package com.aspose.words;

/**
 * Saves one page as a PNG, JPEG or BMP image. Each save writes the single page at the page index,
 * so the page count is kept only.
 */
public class ImageSaveOptions extends SaveOptions {

	int saveFormat;
	int pageIndex = 0;
	int pageCount = 1;
	/** Dots per inch. */
	float resolution = 96f;
	/** 0 to 100. */
	int jpegQuality = 95;

	public ImageSaveOptions(int saveFormat) {
		if ( saveFormat != SaveFormat.PNG && saveFormat != SaveFormat.JPEG && saveFormat != SaveFormat.BMP ) {
			throw new IllegalArgumentException("not an image save format : " + saveFormat);
		}
		this.saveFormat = saveFormat;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setResolution(float resolution) {
		this.resolution = resolution;
	}

	public void setJpegQuality(int jpegQuality) {
		this.jpegQuality = jpegQuality;
	}

}
