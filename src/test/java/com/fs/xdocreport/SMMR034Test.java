/*
 * Runs SMMR034 end to end against a temporary configuration holding one company row, then reads
 * the main XML of the produced docx and checks the dates, the company name, the holder names and
 * the page breaks between holders.
 */
package com.fs.xdocreport;

import static org.junit.Assert.*;

import java.io.File;
import java.util.zip.ZipFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.TestConfig;

public class SMMR034Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String documentText(File docx) throws Exception {
		try (ZipFile zip = new ZipFile(docx)) {
			return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void statementOfThreeHoldersWithPageBreaksBetween() throws Exception {
		TestConfig.use(tmp.getRoot());
		TestConfig.execute("insert into vtcomp values ('Acme Securities')");
		File out = new File(tmp.getRoot(), "smmr034.docx");
		// The first two pipe fields, 20160115 and 20160131, must show up in the output as
		// 15/01/2016 and 31/01/2016.
		SMMR034.main(new String[] { "-args", "20160115|20160131|b1|b2|a1|a2|SET", "-layout", "layouts/SMMR034.docx", "-out", out.getPath() });
		String xml = documentText(out);
		assertTrue(xml.contains("15/01/2016") && xml.contains("31/01/2016") && xml.contains("Acme Securities"));
		for (String s : new String[] { "Tester", "Examinator", "Unit", "test1", "test2", "test3", "test4" })
			assertTrue(s, xml.contains(">" + s + "<"));
		// util.hasNext: a break after each holder but the last, each in a paragraph of its own
		Matcher m = Pattern.compile("<w:p>((?:(?!</w:p>).)*w:type=\"page\"(?:(?!</w:p>).)*)</w:p>").matcher(xml);
		int breaks = 0;
		for (; m.find(); breaks++)
			assertFalse(m.group(1), m.group(1).matches(".*<w:t[^>]*>[^<]+</w:t>.*"));
		assertEquals(2, breaks);
		// Unit must come after every break, which places it with the last holder.
		assertTrue(xml.lastIndexOf("w:type=\"page\"") < xml.indexOf(">Unit<"));
	}
}
