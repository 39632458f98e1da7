package com.fs.dev.tool;

import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Writes a text as a QR code PNG file, 100 x 100 pixels unless a size is set. The text is encoded
 * as UTF-8 (marked so in the code), so Thai or other non-ASCII text reads back as it was.
 */
public class QRCode {

	private String text = null;
	private String fileName = null;
	/**
	 * A non-square size still gives a square code, centred with white around it.
	 */
	private int width = 100;
	private int height = 100;

	/**
	 * Writes the PNG to the file name; its folder must exist. A null or empty text throws; a size
	 * too small for the code gives the code's own minimum.
	 */
	public void create() throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Without this hint the text would be encoded as ISO-8859-1, and characters outside that
		// set would be lost.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The code, quiet zone included, is scaled by whole pixels per module to fit the smaller
		// side.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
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
