/*
 * Checks BeanUtility date parsing and bank-day arithmetic, BeanFormat date and number pictures,
 * GlobalBean action codes, and KnSQL named parameters run against an in-memory H2 database.
 */
package com.fs.bean;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;

public class BeanRulesTest {
	BeanUtility u = new BeanUtility();
	BeanFormat f = new BeanFormat();

	@Test
	public void datesAndWorkingDays() {
		// Day/month/year with slashes and the compact yyyyMMdd form parse to the same date.
		assertEquals(u.parseSQLDate("15/01/2016"), u.parseSQLDate("20160115"));
		assertNull(u.parseSQLDate(" "));
		try {
			// An impossible day is rejected with IllegalArgumentException rather than rolled into
			// March.
			u.parseSQLDate("31/02/2016");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Friday 15/01/2016: the weekend is skipped both ways
		assertEquals("18/01/2016", f.formatDate(u.getBankDate("15/01/2016", 1)));
		assertEquals("15/01/2016", f.formatDate(u.getBankDate("18/01/2016", -1)));
		// Saturday plus five working days: Monday 18 through Friday 22.
		assertEquals("22/01/2016", f.formatDate(u.getBankDate("16/01/2016", 5)));
		// A zero offset returns the date itself, even on a Saturday.
		assertEquals("16/01/2016", f.formatDate(u.getBankDate("16/01/2016", 0)));
	}

	@Test
	public void picturesAndActions() {
		assertEquals("", f.formatDate(null));
		assertEquals("20160115", f.formatDate(u.parseSQLDate("15/01/2016"), "yyyyMMdd"));
		// With "#" the trailing zero of .50 is dropped.
		assertEquals("1,234,567.5", f.formatDecimal(new BigDecimal("1234567.50"), "#,###.##"));
		assertEquals("0.50", f.formatDecimal(0.5, "#,##0.00"));
		assertEquals("2,500", f.formatDecimal(2500, "#,###"));
		GlobalBean g = new GlobalBean();
		int[] codes = new int[4];
		String[] actions = { "insert", "retrieve", "COLLECT", "print" };
		for (int i = 0; i < 4; i++) {
			g.setFsAction(actions[i]);
			codes[i] = g.parseAction();
		}
		// Action names match regardless of case ("COLLECT"), and an unknown name ("print") gives
		// 0.
		assertArrayEquals(new int[] { 2551, 2554, 2557, 0 }, codes);
	}

	@Test
	public void namedParameters() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
			KnSQL sql = new KnSQL();
			// The quoted '?a' is literal text, so only the bare markers are replaced.
			sql.append("select ?a || '?a' || ?b || ?a as v");
			sql.setParameter("a", "x");
			sql.setParameter("b", null);
			ResultSet rs = sql.executeQuery(c);
			assertTrue(rs.next());
			// A null parameter makes the whole concatenation null.
			assertNull(rs.getString("v"));
			sql.setParameter("b", "y");
			rs = sql.executeQuery(c);
			rs.next();
			assertEquals("x?ayx", rs.getString(1));
			// A marker that has no value set makes executeQuery throw an SQLException that names
			// it.
			sql.append(" where ?c is null");
			try {
				sql.executeQuery(c);
				fail();
			} catch (java.sql.SQLException expected) {
				assertTrue(expected.getMessage().contains("?c"));
			}
		}
	}
}
