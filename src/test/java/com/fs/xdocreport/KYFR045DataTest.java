/*
 * Feeds KYFR045Data to JXReport through the collect action, then calls its retrieve helpers and
 * fetchResultXdoc directly against the CTDB section. It checks name, broker, person and salary
 * values, and that null columns read as "-".
 */
package com.fs.xdocreport;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.TestConfig;
import com.fs.bean.ctrl.BeanData;
import com.fs.dev.report.JXReport;

public class KYFR045DataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void collectFeedsReportWithOneListEntryARow() throws Exception {
		TestConfig.use(tmp.getRoot());
		// The larger salary must show grouped, as 1,234,567.
		TestConfig.execute("insert into mktd (custcode, lfullname, salary) values ('305603', 'Anna', 25000.5), ('305604', 'Bella', 1234567)");
		File out = new File(tmp.getRoot(), "kyfr045.docx");
		JXReport.main(new String[] { "-layout", "layouts/KYFR045.docx", "-provider", KYFR045Data.class.getName(), "-action",
				"collect", "-section", "CTDB", "-pr", "fromcustcode=F1", "-out", out.getPath() });
		String xml = SMMR034Test.documentText(out);
		assertTrue(xml.contains(">Anna<") && xml.contains(">1,234,567<") && xml.contains(">F1<"));
		// each code once in the elements table and once in the "lists" table
		for (String code : new String[] { ">305603<", ">305604<" })
			assertEquals(code, 2, xml.split(code, -1).length - 1);
	}

	@Test
	public void retrieveHelpersAndXdocMembers() throws Exception {
		TestConfig.use(tmp.getRoot());
		TestConfig.execute("insert into tbroker values ('01', 'Alpha'), ('02', 'Beta')",
				"insert into tcustbrk values ('C1', 'H', '01'), ('C1', 'X', '02')",
				"insert into tcustpsn values ('C1', 'C1', 'A', 'Self', '', 'Self', '', 'me', ''),"
						+ " ('C1', 'P2', 'A', 'Tom', 'Lee', 'Tom', 'Lee', 'son', ''), ('C1', 'P3', 'B', 'Ben', null, 'Ben', null, '', 'salary')");
		KYFR045Data d = new KYFR045Data();
		d.setLang("th");
		// The helpers share this one connection, which is closed after fetchResultXdoc.
		try (Connection c = BeanData.getNewConnection("CTDB")) {
			d.retrieveCustacct(c, "", "C1");
			// C1 has one H broker row and one X row, so the counts read 0, 1, 0 and 1. otherbroker
			// joins both broker names.
			assertEquals("0H1F0O1Alpha,Beta", d.getCustacct1() + "H" + d.getCustacctH() + "F" + d.getCustacctF() + "O" + d.getCustacctOther() + d.getOtherbroker());
			d.retrieveAuthen(c, "", "C1");
			d.retrieveBen(c, "", "C1");
			d.retrieveCtrl(c, "", "C1");
			// Ben's null last name leaves "Ben " with a trailing space. C1 has no person of the
			// type read by retrieveCtrl, so the last two values are empty.
			assertEquals("Tom Lee/son/Ben /salary/", d.getAthtname() + "/" + d.getAthrelation() + "/" + d.getBentname() + "/"
					+ d.getPsnBinvestsource() + "/" + d.getCttname() + d.getPsnCinvestsource());
			// mktd is empty in this test's database, so the first row is the literal A1 row, with
			// a null date.
			ResultSet rs = c.createStatement().executeQuery("select custcode, salary, nextreviewdate from mktd union all select 'A1', 12.5, null");
			assertTrue(rs.next());
			d.fetchResultXdoc(rs);
			rs.close();
		}
		// a null value of any type is kept as "-"
		assertEquals("A1 12.5 -", d.getXdocMember("custcode") + " " + d.getSalary() + " " + d.getXdocMember("nextreviewdate"));
	}
}
