package com.fs.dev.tool;

import java.nio.file.Paths;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * Writes a text as a Code 128 bar code PNG file, 300 x 150 pixels unless a size is set. Code 128
 * carries ASCII only: any other character makes create() throw IllegalArgumentException.
 */
public class BarCode {

	private String text = null;
	private String fileName = null;
	private int width = 300;
	private int height = 150;

	/**
	 * Writes the PNG to the file name; its folder must exist. A width narrower than the code
	 * needs gives the code's own minimum width.
	 */
	public void create() throws Exception {
		// The code is scaled by a whole number of pixels per module and centred, with the spare
		// width left as white margin.
		BitMatrix matrix = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height);
		// An existing file of that name is overwritten.
		MatrixToImageWriter.writeToPath(matrix, "PNG", Paths.get(fileName));
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
