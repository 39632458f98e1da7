/*
 * Runs each sample report through its main method with its own layout and reads the written file
 * back. Text and table rows are checked in document.xml. Merged QR pictures are decoded with ZXing
 * in media order. Data comes from TestConfig's database, a created XML file or QR images written
 * beforehand. DOCX006 and DOCX104 run in a separate JVM, so their fixed relative image paths
 * resolve inside a scratch folder.
 */
package com.fs.dev.report.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.TestConfig;
import com.fs.dev.tool.QRCode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each sample report run through its main with its shipped layout, the written file read back. */
public class SampleReportsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String text(File docx) throws Exception {
		try (ZipFile zip = new ZipFile(docx)) {
			return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
		}
	}

	static int rows(File docx) throws Exception {
		// The pattern needs a space or ">" after w:tr, so w:trPr and w:trHeight tags are not
		// counted.
		return text(docx).split("<w:tr[ >]").length - 1;
	}

	/** The decoded text of each merged picture, in the order of the document's media. */
	static List<String> codes(File docx) throws Exception {
		// The media index runs from 0 upward, trying png before jpg at each index. The first index
		// with neither ends the list.
		List<String> list = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(docx)) {
			for (int i = 0;; i++) {
				ZipEntry e = zip.getEntry("word/media/xdocreport_" + i + ".png");
				e = e != null ? e : zip.getEntry("word/media/xdocreport_" + i + ".jpg");
				if (e == null) return list;
				list.add(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new BufferedImageLuminanceSource(ImageIO.read(zip.getInputStream(e)))))).getText());
			}
		}
	}

	String out(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	@Test
	public void docx001DemoRowsAndCreatedXmlReadBack() throws Exception {
		// With no -xml, the sample merges its own demo rows.
		DOCX001.main(new String[] { "-layout", "layouts/DOCX001.docx", "-out", out("demo.docx") });
		String doc = text(new File(out("demo.docx")));
		assertTrue(doc.contains("anna") && doc.contains("bella") && doc.contains("carla") && doc.contains("Dana"));
		assertFalse(doc.contains("$sample"));
		File xml = tmp.newFile("rows.xml");
		// createXML gives the demo XML. Renaming bella proves the -xml file is the one being read.
		Files.write(xml.toPath(), new DOCX001().createXML(null, null).replace("bella", "zora").getBytes());
		DOCX001.main(new String[] { "-layout", "layouts/DOCX001.docx", "-xml", xml.getPath(), "-out", out("x.docx") });
		doc = text(new File(out("x.docx")));
		assertTrue(doc.contains("zora") && doc.contains("Dana") && !doc.contains("bella"));
	}

	@Test
	public void docx002PaddedRowsAndDocx007CountedRowsOnItsLayout() throws Exception {
		DOCX002.main(new String[] { "-layout", "layouts/DOCX002.docx", "-out", out("d2.docx") });
		assertTrue(text(new File(out("d2.docx"))).contains(">  anna  <"));
		// One header row plus four data rows.
		assertEquals(1 + 4, rows(new File(out("d2.docx"))));
		// The same layout with -count 7 gives one header row plus seven rows.
		DOCX007.main(new String[] { "-layout", "layouts/DOCX002.docx", "-count", "7", "-out", out("d7.docx") });
		assertEquals(1 + 7, rows(new File(out("d7.docx"))));
	}

	@Test
	public void tsoRowsToDocx003PdfsDocx004TableAndDocx008QrCodes() throws Exception {
		TestConfig.use(tmp.newFolder("db"));
		// A single insert adds three rows. Only A100 and A200 start with A, and XYZ3 is the row
		// with account B300.
		TestConfig.execute("insert into tso (mktid, share, unit, accountno) values ('TAS1', 'PTT', 100, 'A100'),"
				+ " ('TAS2', 'SCB', 200, 'A200'), ('XYZ3', 'AOT', 300, 'B300')");
		String qr = tmp.newFolder("qr").getPath() + File.separator;
		System.setProperty("qrcode.dir", qr);
		try {
			// The three rows yield only two numbered PDFs, t_1 and t_2.
			DOCX003.main(new String[] { "-layout", "layouts/DOCX003.docx", "-out", out("d3/t.pdf") });
			DOCX008.main(new String[] { "-layout", "layouts/DOCX008.docx", "-imgpath", qr, "-type", "docx", "-out", out("d8/q.docx") });
		} finally {
			System.clearProperty("qrcode.dir");
		}
		assertEquals("[t_1.pdf, t_2.pdf]", new java.util.TreeSet<String>(List.of(new File(out("d3")).list())).toString());
		try (PDDocument pdf = PDDocument.load(new File(out("d3/t_2.pdf")))) {
			assertTrue(new PDFTextStripper().getText(pdf).contains("TAS2"));
		}
		// Each entry is a row number followed by its account, so "2A200" means q_2.docx must
		// decode to A200 and show it.
		for (String n : new String[] { "1A100", "2A200", "3B300" }) {
			File doc = new File(out("d8/q_" + n.charAt(0) + ".docx"));
			assertEquals(List.of(n.substring(1)), codes(doc));
			assertTrue(text(doc).contains(n.substring(1)));
		}
		DOCX004.main(new String[] { "-layout", "layouts/DOCX004.docx", "-out", out("d4.docx") });
		// DOCX004 lists all three rows in one table: a header plus three.
		assertEquals(1 + 3, rows(new File(out("d4.docx"))));
		assertTrue(text(new File(out("d4.docx"))).contains("XYZ3"));
	}

	@Test
	public void qrrxCodesOfCardAndDocumentTypeDecodeToHexCardid() throws Exception {
		File dir = tmp.newFolder("db");
		TestConfig.use(dir);
		TestConfig.execute("insert into tdim values ('D01', 'Contract'), ('D02', 'Invoice')",
				"insert into mapim values ('C001', 'D01'), ('C001', 'D02'), ('C002', 'D01')");
		String c1 = "43303031|", c2 = "43303032|"; // hex of C001, C002
		// -cp 8 repeats each of the three card and document pairs eight times. Indexes 0, 8 and 23
		// therefore fall in the first, second and third group.
		QRRX001.main(new String[] { "-layout", "layouts/QRRX001.docx", "-cp", "8", "-imgpath", dir + "/q1/", "-out", out("q1.docx") });
		List<String> codes = codes(new File(out("q1.docx")));
		assertEquals(3 * 8, codes.size());
		assertEquals(List.of(c1 + "D01", c1 + "D02", c2 + "D01"), List.of(codes.get(0), codes.get(8), codes.get(23)));
		// -from C002 leaves C002's single pair, repeated twice, and -qw and -qh set the picture
		// size.
		QRRX002.main(new String[] { "-layout", "layouts/QRRX002.docx", "-cp", "2", "-from", "C002", "-qw", "150", "-qh", "150",
				"-imgpath", dir + "/q2/", "-out", out("q2.docx") });
		assertEquals(List.of(c2 + "D01", c2 + "D01"), codes(new File(out("q2.docx"))));
		// Pictures are stored under the image path as document type/document type_hex card id.png.
		assertEquals(150, ImageIO.read(new File(dir, "q2/D01/D01_43303032.png")).getWidth());
		QRRX003.main(new String[] { "-layout", "layouts/QRRX003.docx", "-cp", "2", "-dt", "D01", "-to", "C001",
				"-imgpath", dir + "/q3/", "-out", out("q3.docx") });
		assertEquals(List.of(c1 + "D01", c1 + "D01"), codes(new File(out("q3.docx"))));
		assertTrue(text(new File(out("q3.docx"))).contains("Contract"));
	}

	/** DOCX006 and DOCX104 read their fixed Windows folders: here files so named in the working folder. */
	@Test
	public void docx006AndDocx104TakeLogoAndPhotosFromTheirImageFolder() throws Exception {
		// Each entry holds the class, the fixed folder prefix, the logo file name and four photo
		// names.
		String[][] samples = { { "DOCX006", "D:\\images\\", "company.jpg", "tso", "tdo", "tpco", "spo" },
				{ "DOCX104", "D:\\TrainingXDoc\\images\\", "acmelogo.jpg", "jdoe", "rroe", "mmax", "kkay" } };
		for (String[] s : samples) {
			File scratch = tmp.newFolder(s[0]);
			for (int i = 2; i < s.length; i++) {
				QRCode qr = new QRCode();
				qr.setText(s[i]);
				// Only the logo keeps its name without .png. The prefix becomes part of a file
				// name inside scratch.
				qr.setFileName(new File(scratch, s[1] + s[i] + (i == 2 ? "" : ".png")).getPath());
				qr.create();
			}
			// The working folder is scratch, so the report's fixed paths and x.docx resolve there.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "com.fs.dev.report.aps." + s[0], "-layout",
					new File("layouts/" + s[0] + ".docx").getAbsolutePath(), "-out", "x.docx")
					.directory(scratch).redirectErrorStream(true).redirectOutput(new File(scratch, "log")).start();
			// A zero exit means the child run succeeded. Its output is in scratch/log.
			assertEquals(0, p.waitFor());
			File doc = new File(scratch, "x.docx");
			// The logo comes first, then the four photos in order.
			assertEquals(List.of(s).subList(2, 7), codes(doc));
			assertTrue(text(doc).contains(s[6]));
		}
	}
}
