/*
 * Runs MXReport, which writes one document per data row, and checks the names it gives each
 * output, the per-row PDF passwords and the log. Rows come from SQL, a bean provider or an XML
 * file split on a tag. A file name takes the key values joined by -delim, the key alone with
 * -uskey, or a row number. The helpers here are also used by DocxReportTest.
 */
package com.fs.dev.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fs.TestConfig;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MXReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The page count, a new line, then the text. */
	static String pdfText(File pdf, String password) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf, password)) {
			return doc.getNumberOfPages() + "\n" + new PDFTextStripper().getText(doc);
		}
	}

	/**
	 * Two rows go into a fresh database in dir, TAS1/PTT/A100 and TAS2/SCB/B200. The columns not
	 * named stay null.
	 */
	static void tsoRows(File dir) throws Exception {
		TestConfig.use(dir);
		TestConfig.execute("insert into tso (mktid, share, unit, accountno) values ('TAS1', 'PTT', 100, 'A100')",
				"insert into tso (mktid, share, unit, accountno) values ('TAS2', 'SCB', 200, 'B200')");
	}

	/** Runs main with user.home in dir and restores the streams that logging replaces. */
	static void runLogged(File dir, Runnable main) {
		// The saved values are put back in the finally block, even when main throws.
		String home = System.getProperty("user.home");
		PrintStream out = System.out, err = System.err;
		System.setProperty("user.home", dir.getPath());
		try {
			main.run();
		} finally {
			// If the run replaced System.out, that stream is closed before the original is
			// restored.
			if (System.out != out)
				System.out.close();
			System.setOut(out);
			System.setErr(err);
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void writesOnePdfPerSqlRowWithItsPasswordAndLogs() throws Exception {
		File dir = tmp.getRoot(), out = new File(dir, "out");
		tsoRows(dir);
		// The key values are joined by "-", giving x_A100-PTT.pdf. -pwdkey makes each PDF open
		// only with its own account number.
		runLogged(dir, () -> MXReport.main(new String[] { "-layout", "layouts/DOCX003.docx", "-sql",
				"select * from tso order by mktid", "-section", "REFDB", "-key", "accountno,share", "-delim", "-",
				"-pwdkey", "accountno", "-out", new File(out, "x.pdf").getPath(), "-logging", "true", "-logfile", "mx.log" }));
		File a = new File(out, "x_A100-PTT.pdf"), b = new File(out, "x_B200-SCB.pdf");
		// The output folder holds just the two PDFs, because the log is written under user.home
		// instead.
		assertEquals(2, out.list().length);
		assertTrue(pdfText(a, "A100").contains("TAS1"));
		assertTrue(pdfText(b, "B200").contains("TAS2"));
		// An empty password must fail, which proves the file is encrypted.
		try {
			pdfText(a, "");
			fail("opened without its password");
		} catch (InvalidPasswordException ex) {
		}
		// runLogged pointed user.home at dir, so the log named by -logfile sits in its DocxReport
		// folder.
		String log = new String(Files.readAllBytes(new File(dir, "DocxReport/mx.log").toPath()));
		// The log lists every output file, joined by commas.
		assertTrue(log.contains("output file : " + a.getPath() + "," + b.getPath()));
	}

	@Test
	public void namesByKeyAloneOrRowNumberForProviderAndXmlRows() throws Exception {
		File dir = tmp.getRoot();
		tsoRows(dir);
		System.setProperty("qrcode.dir", dir.getPath() + File.separator);
		MXReport report = new MXReport();
		try {
			// -uskey true names each file by its key alone, so A100.docx replaces x_A100.docx.
			report.runApplication(new String[] { "-layout", "layouts/DOCX003.docx", "-provider", "com.fs.bean.TSOData",
					"-section", "REFDB", "-key", "accountno", "-uskey", "true", "-type", "docx", "-out", dir + "/p/x.docx" });
		} finally {
			System.clearProperty("qrcode.dir");
		}
		assertEquals(dir + "/p/A100.docx," + dir + "/p/B200.docx", report.getOutputFile());
		assertTrue(XReportTest.documentText(new File(dir, "p/B200.docx")).contains("TAS2"));

		File xml = tmp.newFile("rows.xml");
		Files.write(xml.toPath(), "<root><tso><mktid>M1</mktid></tso><tso><mktid>M2</mktid></tso></root>".getBytes());
		report = new MXReport();
		// Each tso element becomes one row. XML rows have no key, so the names get row numbers,
		// s_1 and s_2.
		report.runApplication(new String[] { "-layout", "layouts/DOCX003.docx", "-xml", xml.getPath(), "-tag", "tso",
				"-type", "docx", "-out", dir + "/x/s.docx" });
		assertEquals(dir + "/x/s_1.docx," + dir + "/x/s_2.docx", report.getOutputFile());
		assertTrue(XReportTest.documentText(new File(dir, "x/s_2.docx")).contains("M2"));
		// An -out without an extension takes .docx from -type. In s.v2.docx only the last
		// extension is split off, which gives s.v2_1.docx.
		for (String out : new String[] { "n/s", "n/s.v2.docx" }) {
			report = new MXReport();
			report.runApplication(new String[] { "-layout", "layouts/DOCX003.docx", "-xml", xml.getPath(), "-tag", "tso",
					"-type", "docx", "-out", dir + "/" + out });
		}
		// The TreeSet sorts the listing so the comparison does not depend on the file system's
		// order.
		assertEquals("[s.v2_1.docx, s.v2_2.docx, s_1.docx, s_2.docx]", new java.util.TreeSet<>(java.util.Arrays.asList(new File(dir, "n").list())).toString());
	}
}
