/*
 * Runs the DocxDocument, DocxToPDF and WordToPDF command-line mains on a two-page copy of a
 * layout. It feeds them console input, then checks the PDF text, password-locked PDFs, page
 * images, licence messages, save failures, and stopping at end of input.
 */
package com.fs.dev.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertersTest {

	/**
	 * Lets each converter's static main be passed as a method reference.
	 */
	interface Main {
		void run(String[] args) throws Exception;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File docx;

	@Before
	public void twoPages() throws Exception {
		// The path is relative to the working directory. The page-break paragraph adds a second
		// page holding "page two".
		XWPFDocument doc = new XWPFDocument(new FileInputStream("layouts/DOCX001.docx"));
		XWPFParagraph par = doc.createParagraph();
		par.setPageBreak(true);
		par.createRun().setText("page two");
		docx = tmp.newFile("in.docx");
		try (OutputStream out = new FileOutputStream(docx)) {
			doc.write(out);
		}
	}

	/** Runs a converter's main as typed at the console: one pass, then q. */
	static void type(Main main, String... args) throws Exception {
		InputStream in = System.in;
		// The mains read commands from the console, and "q" ends them after one pass.
		System.setIn(new ByteArrayInputStream("q\n".getBytes()));
		try {
			main.run(args);
		} finally {
			// Restored even when main throws, so later tests read the real console.
			System.setIn(in);
		}
	}

	@Test
	public void pdfWithAndWithoutPassword() throws Exception {
		Main[] mains = { DocxDocument::main, DocxToPDF::main, WordToPDF::main };
		for (int i = 0; i < mains.length; i++) {
			File plain = new File(tmp.getRoot(), i + ".pdf");
			File locked = new File(tmp.getRoot(), i + "p.pdf");
			type(mains[i], "-in", docx.getPath(), "-out", plain.getPath());
			// -pwd sets the user password and -own the owner password.
			type(mains[i], "-in", docx.getPath(), "-out", locked.getPath(), "-pwd", "u", "-own", "o");
			try (PDDocument doc = PDDocument.load(plain)) {
				assertTrue(new PDFTextStripper().getText(doc).contains("page two"));
			}
			// The locked file must open with the user password alone.
			assertTrue(XReportTest.lockedText(locked, "u").contains("page two"));
		}
	}

	@Test
	public void docxDocumentPagesAsImagesDespiteRefusedLicence() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The licence message goes to System.err, so it is captured here and restored afterwards.
		System.setErr(new PrintStream(buf, true));
		try {
			DocxDocument.loadLicense();
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().contains("License refused"));
		// A dot in the folder name means the page names must come from the file's own extension:
		// b.png gives b_0.png and b_1.png.
		File dir = tmp.newFolder("v1.2");
		type(DocxDocument::main, "-in", docx.getPath(), "-out", new File(dir, "b.png").getPath(), "-thread", "true");
		for (String page : new String[] { "b_0.png", "b_1.png" })
			assertTrue(ImageIO.read(new File(dir, page)).getHeight() > ImageIO.read(new File(dir, page)).getWidth());
		// Two pages give exactly two images.
		assertFalse(new File(dir, "b_2.png").exists());
	}

	@Test
	public void threadedSaveFailureIsThrown() throws Exception {
		DocxDocument doc = new DocxDocument(docx.getPath());
		doc.setThreading(true);
		// The folder "none" does not exist, so both save forms must throw FileNotFoundException
		// even with threading on.
		String out = new File(tmp.getRoot(), "none/x.pdf").getPath();
		assertThrows(FileNotFoundException.class, () -> doc.save(out));
		assertThrows(FileNotFoundException.class, () -> doc.save(out, new com.aspose.words.PdfSaveOptions()));
	}

	@Test(timeout = 60000)
	public void convertersStopAtEndOfInput() throws Exception {
		InputStream in = System.in;
		// Empty input hits end of stream at once; each main must return rather than wait, within
		// the 60-second timeout.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			for (Main main : new Main[] { DocxDocument::main, DocxToPDF::main, WordToPDF::main })
				main.run(new String[] { "-in", docx.getPath(), "-out", new File(tmp.getRoot(), "x.pdf").getPath() });
		} finally {
			System.setIn(in);
		}
	}
}
