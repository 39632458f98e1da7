package com.fs.dev.report;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String documentText(File docx) throws Exception {
		try (ZipFile zip = new ZipFile(docx)) {
			return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void mergesXmlIntoDocx() throws Exception {
		File out = new File(tmp.getRoot(), "sample.docx");
		XReport.main(new String[] { "-layout", "layouts/DOCX001.docx", "-xml", "layouts/sample.xml",
				"-fields", "sample.orderno,sample.account,sample.name", "-out", out.getPath() });
		String xml = documentText(out);
		assertTrue(xml.contains("anna") && xml.contains("bella") && xml.contains("carla"));
		assertTrue(!xml.contains("$sample"));
	}
}
