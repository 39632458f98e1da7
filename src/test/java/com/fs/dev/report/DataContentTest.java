/*
 * Tests DataContent, which turns a bean, a JDBC result set or a comma-separated string into a map
 * of names to display values. Numbers and dates come out as formatted text, image members become
 * FileImage values, the bean itself is stored under its simple class name, child rows go under
 * "elements" and extra list items go under "lists".
 */
package com.fs.dev.report;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fs.bean.TSOData;
import com.fs.bean.ctrl.BeanData;

public class DataContentTest {

	@Test
	public void beanWithPicturesImagesAndRows() throws Exception {
		TSOData bean = new TSOData();
		bean.setPrice(1500);
		bean.setUnit(2500);
		bean.setEffdate(java.sql.Date.valueOf("2016-01-15"));
		bean.setAccountimage("A1.png");
		TSOData row = new TSOData();
		row.setMktid("TAS");
		bean.add(row);
		bean.list().add("extra");
		// Only price has a pattern, so price reads 1,500.00 while unit still gets default grouping
		// and reads 2,500.
		DataContent dc = new DataContent(Collections.singletonMap("price", "#,##0.00"));
		dc.obtain(Collections.singletonMap("accountno", "accountimage"));
		dc.setFileImagePath("img/");
		dc.fetchResult(bean);
		Map<String, Object> m = dc.getDataMap();
		// share was never set, so it reads as empty text; that is why the expected string ends in
		// a space. effdate uses the default dd/MM/yyyy.
		assertEquals("1,500.00 2,500 15/01/2016 ", m.get("price") + " " + m.get("unit") + " " + m.get("effdate") + " " + m.get("share"));
		assertTrue(m.get("accountno") instanceof FileImage);
		assertSame(bean, m.get("TSOData"));
		assertEquals("TAS", ((Map) ((List) m.get("elements")).get(0)).get("mktid"));
		assertEquals("extra", ((Map) ((List) m.get("lists")).get(0)).get("java.lang.String"));
		// With the true flag, an unset member is kept in the map as null rather than as empty
		// text.
		dc = new DataContent(true);
		dc.fetchResult(bean);
		assertTrue(dc.getDataMap().containsKey("share") && dc.get("share") == null);
		dc = new DataContent();
		// A BIGINT value above the int range still gets grouped digits.
		dc.fetchResult(new BeanData() {{ addSchema("big", java.sql.Types.BIGINT); setMember("big", 5000000000L); }});
		assertEquals("5,000,000,000", dc.get("big"));
	}

	@Test
	public void resultSetRowAndParse() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE")) {
			// DATABASE_TO_LOWER makes the column labels lower case, so they match the keys read
			// below. The null varchar s reads as empty text, so the expected string opens with a
			// bar.
			ResultSet rs = c.createStatement().executeQuery("select cast(null as varchar) s, cast(1234.5 as decimal(9,2)) d, date '2016-01-31' e, 7 n, 5000000000 b");
			rs.next();
			DataContent dc = new DataContent(Collections.singletonMap("e", "yyyyMMdd"));
			dc.fetchResult(rs);
			assertEquals("|1,234.5|20160131|7|5,000,000,000", dc.get("s") + "|" + dc.get("d") + "|" + dc.get("e") + "|" + dc.get("n") + "|" + dc.get("b"));
		}
		DataContent dc = new DataContent();
		// Pairs are split on commas and trimmed. x has no equals sign and adds no entry, so the
		// map holds three.
		dc.parse("a=1,b=2, c=3,x");
		assertEquals("1 2 3 3", dc.get("a") + " " + dc.get("b") + " " + dc.get("c") + " " + dc.getDataMap().size());
	}
}
