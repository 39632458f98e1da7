/*
 * Runs XReport, which merges XML rows into a Word layout and writes docx, HTML, PDF or page
 * images. It checks the merged text, the embedded pictures, password-protected PDFs from each
 * configured converter, font embedding, multi-page image output and the error when the layout is
 * missing. run supplies the shared layout, XML, field and output arguments, and each test appends
 * its own flags.
 */
package com.fs.dev.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.TestConfig;
import com.lowagie.text.pdf.BaseFont;

public class XReportTest {

	static final String FIELDS = "sample.orderno,sample.account,sample.name";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Removes this system property after every test so that no setting carries into the next one.
	 */
	@After
	public void clearConfig() {
		System.clearProperty("global.config");
	}

	/**
	 * Returns the raw XML of the docx body, tags included, so checks match on substrings.
	 */
	static String documentText(File docx) throws Exception {
		try (ZipFile zip = new ZipFile(docx)) {
			return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
		}
	}

	/** The text of a PDF that opens with the password only. */
	static String lockedText(File pdf, String password) throws Exception {
		// Opening without a password must throw first; otherwise the test fails.
		try {
			PDDocument.load(pdf).close();
			fail(pdf + " opens without a password");
		} catch (InvalidPasswordException expected) {
		}
		try (PDDocument doc = PDDocument.load(pdf, password)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	static void run(String layout, String xml, File out, String... flags) {
		// FIELDS names the XML paths that repeat as rows.
		String[] args = { "-layout", layout, "-xml", xml, "-fields", FIELDS, "-out", out.getPath() };
		String[] all = new String[args.length + flags.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(flags, 0, all, args.length, flags.length);
		XReport.main(all);
	}

	@Test
	public void mergesXmlIntoDocx() throws Exception {
		File out = new File(tmp.getRoot(), "sample.docx");
		XReport.main(new String[] { "-layout", "layouts/DOCX001.docx", "-xml", "layouts/sample.xml",
				"-fields", "sample.orderno,sample.account,sample.name", "-out", out.getPath() });
		String xml = documentText(out);
		assertTrue(xml.contains("anna") && xml.contains("bella") && xml.contains("carla"));
		// No unmerged placeholder may remain.
		assertTrue(!xml.contains("$sample"));
		File html = new File(tmp.getRoot(), "sample.html");
		run("layouts/DOCX001.docx", "layouts/sample.xml", html, "-type", "html");
		String text = new String(Files.readAllBytes(html.toPath()), "UTF-8");
		assertTrue(text.startsWith("<html") && text.contains("<td") && text.contains("carla"));
	}

	@Test
	public void imagesLandInDocument() throws Exception {
		File png = tmp.newFile("logo.png");
		// A blank 40x20 picture. Only its bytes matter, and they must come out unchanged.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// The same file is fed in two ways: directly as mylogo, or as pic with -imgmap mapping
		// mylogo to pic.
		String[][] flags = { { "-image", "mylogo=" + png }, { "-image", "pic=" + png, "-imgmap", "mylogo=pic" } };
		for (String[] f : flags) {
			// The name comes from the flag count, 2 or 4, so the two runs write different files.
			File out = new File(tmp.getRoot(), f.length + ".docx");
			run("layouts/DOCX006.docx", "layouts/sample.xml", out, f);
			try (ZipFile zip = new ZipFile(out)) {
				assertArrayEquals(String.join(" ", f), Files.readAllBytes(png.toPath()),
						zip.getInputStream(zip.getEntry("word/media/xdocreport_0.png")).readAllBytes());
			}
		}
	}

	@Test
	public void pdfThroughEachConverterOpensWithPasswordOnly() throws Exception {
		// The settings cover three named converters, the empty default and the TEMP style. Each
		// one gets a fresh config folder.
		String[][] settings = { { "XDOC2PDF_CONVERTER", "XDocToPDF" }, { "XDOC2PDF_CONVERTER", "DocxToPDF" },
				{ "XDOC2PDF_CONVERTER", "WordToPDF" }, {}, { "XDOC2PDF_CONVERT_STYLE", "TEMP" } };
		for (String[] setting : settings) {
			File dir = tmp.newFolder();
			TestConfig.use(dir, setting);
			File out = new File(dir, "x.pdf");
			// -user sets the password needed to open the file, and -owner sets a separate one.
			run("layouts/DOCX001.docx", "layouts/sample.xml", out, "-type", "pdf", "-user", "u", "-owner", "o");
			// Whitespace is collapsed so the row text matches whatever line breaks the converter
			// produces.
			assertTrue(String.join(" ", setting), lockedText(out, "u").replaceAll("\\s+", " ").contains("3 c3 carla"));
		}
		// XDocToPDF: XFontProvider embeds the layout's Arial from the font file FontConfig names for it
		TestConfig.use(tmp.newFolder(), "XDOC2PDF_CONVERTER", "XDocToPDF");
		File out = new File(tmp.getRoot(), "font.pdf");
		run("layouts/DOCX001.docx", "layouts/sample.xml", out, "-type", "pdf");
		// An embedded subset font is named with a tag and "+" before its PostScript name, which is
		// why endsWith is used.
		String font = BaseFont.createFont(FontConfig.getString("Arial"), BaseFont.IDENTITY_H, true).getPostscriptFontName();
		boolean found = false;
		try (PDDocument doc = PDDocument.load(out)) {
			PDResources res = doc.getPage(0).getResources();
			for (COSName name : res.getFontNames())
				found |= res.getFont(name).isEmbedded() && res.getFont(name).getName().endsWith("+" + font);
		}
		assertTrue(font, found);
	}

	@Test
	public void pagesAsImagesByExtension() throws Exception {
		TestConfig.use(tmp.newFolder());
		StringBuilder rows = new StringBuilder("<root>");
		// 80 rows fill exactly two pages: x holds page one, x_1 holds page two, and no third file
		// exists.
		for (int i = 0; i < 80; i++)
			rows.append("<sample><orderno>" + i + "</orderno><account>a</account><name>n</name></sample>");
		File xml = tmp.newFile("rows.xml");
		Files.write(xml.toPath(), (rows + "</root>").getBytes("UTF-8"));
		// Each pair is a file extension and the format name ImageIO reports for it; jpg reads back
		// as jpeg.
		String[][] formats = { { "png", "png" }, { "jpg", "jpeg" }, { "bmp", "bmp" } };
		for (String[] format : formats) {
			// -type is pdf, but the image format follows the extension of -out.
			run("layouts/DOCX001.docx", xml.getPath(), new File(tmp.getRoot(), "x." + format[0]), "-type", "pdf");
			for (String page : new String[] { "x.", "x_1." }) {
				File img = new File(tmp.getRoot(), page + format[0]);
				assertEquals(format[1], ImageIO.getImageReaders(ImageIO.createImageInputStream(img)).next()
						.getFormatName().toLowerCase());
				// Pages are portrait, taller than wide.
				assertTrue(ImageIO.read(img).getHeight() > ImageIO.read(img).getWidth());
			}
			assertFalse(new File(tmp.getRoot(), "x_2." + format[0]).exists());
		}
	}

	@Test
	public void missingLayoutStops() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The error is captured so its message can be counted after the runs.
		System.setErr(new PrintStream(buf, true));
		try {
			for (String type : new String[] { "docx", "html", "pdf" }) {
				File out = new File(tmp.getRoot(), "x." + type);
				run("layouts/NONE.docx", "layouts/sample.xml", out, "-type", type);
				// A missing layout stops each run before any output is written.
				assertFalse(out.exists());
			}
		} finally {
			System.setErr(err);
		}
		String message = "Layout file '" + new File("layouts/NONE.docx").getAbsolutePath() + "' not found";
		// Splitting with limit -1 keeps trailing parts, so the count of parts minus one is the
		// number of occurrences: one message per type.
		assertEquals(3, buf.toString().split(Pattern.quote(message), -1).length - 1);
	}
}
