/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use. The docx is converted to PDF by xdocreport's PdfConverter (POI XWPF and
 * iText 2.1.7), a PDF is encrypted with iText and page images are drawn with PDFBox.
 */
package com.aspose.words;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.poi.xwpf.converter.pdf.PdfConverter;
import org.apache.poi.xwpf.converter.pdf.PdfOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * A Word (docx) document that saves as itself, as PDF or as one image of a page.
 */
public class Document {

	/** The docx as it was loaded; saved unchanged for any format other than PDF or an image. */
	private byte[] content;
	private XWPFDocument document;
	/** The PDF without encryption, converted on first need (after the font folders are set). */
	private byte[] pdf = null;

	/**
	 * Reads the whole stream, which is left open, and fails at once when it is not a docx.
	 */
	public Document(InputStream stream) throws Exception {
		this.content = stream.readAllBytes();
		this.document = new XWPFDocument(new ByteArrayInputStream(content));
	}

	public Document(String fileName) throws Exception {
		this(new ByteArrayInputStream(Files.readAllBytes(Paths.get(fileName))));
	}

	/**
	 * The number of pages of the document laid out as PDF.
	 */
	public int getPageCount() throws Exception {
		// Pages are counted in xdocreport's PDF, not by Aspose.Words' own layout, so counts can
		// differ.
		try (PDDocument doc = PDDocument.load(toPdf())) {
			return doc.getNumberOfPages();
		}
	}

	/**
	 * The format follows from the extension: pdf, png, jpg/jpeg or bmp (the first page); any other
	 * writes the docx itself.
	 */
	public SaveOutputParameters save(String fileName) throws Exception {
		return write(fileName, null);
	}

	/**
	 * The options give the format, whatever the extension; without them the extension does, as in
	 * save(String).
	 */
	public SaveOutputParameters save(String fileName, SaveOptions saveOptions) throws Exception {
		return write(fileName, saveOptions);
	}

	/**
	 * Without options the docx itself is written. The stream is left open.
	 */
	public SaveOutputParameters save(OutputStream stream, SaveOptions saveOptions) throws Exception {
		return write(stream, saveOptions);
	}

	private SaveOutputParameters write(String fileName, SaveOptions saveOptions) throws Exception {
		if ( saveOptions == null ) {
			String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
			if ( "pdf".equals(ext) ) {
				saveOptions = new PdfSaveOptions();
			} else if ( "png".equals(ext) ) {
				saveOptions = new ImageSaveOptions(SaveFormat.PNG);
			} else if ( "jpg".equals(ext) || "jpeg".equals(ext) ) {
				saveOptions = new ImageSaveOptions(SaveFormat.JPEG);
			} else if ( "bmp".equals(ext) ) {
				saveOptions = new ImageSaveOptions(SaveFormat.BMP);
			}
		}
		// the file is written only once its content is made, so a failed save leaves no file
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		SaveOutputParameters result = write(bout, saveOptions);
		try (OutputStream out = new FileOutputStream(fileName)) {
			bout.writeTo(out);
		}
		return result;
	}

	private SaveOutputParameters write(OutputStream out, SaveOptions saveOptions) throws Exception {
		if ( saveOptions instanceof PdfSaveOptions ) {
			PdfEncryptionDetails details = ((PdfSaveOptions) saveOptions).encryptionDetails;
			if ( details == null ) {
				out.write(toPdf());
			} else {
				PdfStamper stamper = new PdfStamper(new PdfReader(toPdf()), out);
				stamper.getWriter().setCloseStream(false);
				// encryption algorithm 0 is RC4 40 bits, 1 is RC4 128 bits
				int type = details.encryptionAlgorithm == 0 ? PdfWriter.STANDARD_ENCRYPTION_40 : PdfWriter.STANDARD_ENCRYPTION_128;
				stamper.setEncryption(type, details.userPassword, details.ownerPassword, details.permissions);
				stamper.close();
			}
		} else if ( saveOptions instanceof ImageSaveOptions ) {
			writeImage(out, (ImageSaveOptions) saveOptions);
		} else {
			// Other extensions get the loaded docx unchanged, unlike Aspose.Words, which converts
			// to the format an extension such as .doc or .html names.
			out.write(content);
		}
		out.flush();
		return new SaveOutputParameters();
	}

	/**
	 * Draws the page at options.pageIndex (zero based) at options.resolution dots per inch.
	 */
	private void writeImage(OutputStream out, ImageSaveOptions options) throws Exception {
		BufferedImage image;
		try (PDDocument doc = PDDocument.load(toPdf())) {
			int pages = doc.getNumberOfPages();
			if ( options.pageIndex < 0 || options.pageIndex >= pages ) {
				throw new IllegalArgumentException("page index " + options.pageIndex + " is out of range, the document has " + pages + " page(s)");
			}
			image = new PDFRenderer(doc).renderImageWithDPI(options.pageIndex, options.resolution, ImageType.RGB);
		}
		if ( options.saveFormat == SaveFormat.JPEG ) {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(options.jpegQuality / 100f);
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
				writer.setOutput(ios);
				writer.write(null, new IIOImage(image, null, null), param);
			} finally {
				writer.dispose();
			}
		} else {
			ImageIO.write(image, options.saveFormat == SaveFormat.BMP ? "bmp" : "png", out);
		}
	}

	private synchronized byte[] toPdf() throws Exception {
		if ( pdf == null ) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PdfConverter.getInstance().convert(document, bout, PdfOptions.create());
			pdf = bout.toByteArray();
		}
		return pdf;
	}

}
