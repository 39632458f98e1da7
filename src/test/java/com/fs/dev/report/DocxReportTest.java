/*
 * Runs DocxReport end to end on two tso rows. It checks that the report writes one PDF per key,
 * merges them in the query's mktid order and writes a log under user.home by default. It also
 * checks that an empty-argument run calls showDocuments exactly once.
 */
package com.fs.dev.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocxReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mergesRowPdfsInOrderAndLogsByDefault() throws Exception {
		File dir = tmp.getRoot(), out = new File(dir, "out"), all = new File(out, "all.pdf");
		MXReportTest.tsoRows(dir);
		// With -key accountno, each row file is named after its account. -autoshow false keeps
		// showDocuments from running here.
		MXReportTest.runLogged(dir, () -> DocxReport.main(new String[] { "-layout", "layouts/DOCX003.docx", "-sql",
				"select * from tso order by mktid", "-section", "REFDB", "-key", "accountno", "-out",
				new File(out, "r.pdf").getPath(), "-merge", all.getPath(), "-autoshow", "false" }));
		assertTrue(new File(out, "r_A100.pdf").exists() && new File(out, "r_B200.pdf").exists());
		String text = MXReportTest.pdfText(all, "");
		// pdfText puts the page count first, so "2" means the merged file has two pages, with
		// TAS1's page before TAS2's.
		assertTrue(text.startsWith("2\n") && text.indexOf("TAS1") > 0 && text.indexOf("TAS1") < text.indexOf("TAS2"));
		File[] logs = new File(dir, "DocxReport").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith("DocxReport_") && logs[0].getName().endsWith(".log"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("merged 2 documents into " + all.getPath()));
	}

	@Test
	public void showsTheDocumentsOnceByDefault() throws Exception {
		int[] shown = { 0 };
		// The override counts calls and opens nothing.
		DocxReport report = new DocxReport() {
			@Override
			public void showDocuments() {
				shown[0]++;
			}
		};
		report.runApplication(new String[0]);
		assertEquals(1, shown[0]);
	}
}
