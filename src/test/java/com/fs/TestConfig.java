package com.fs;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;

/**
 * Test helper: an H2 database made from sql/schema.sql in a folder, and a global_config.xml there
 * whose sections all point at it, named by the global.config system property.
 */
public class TestConfig {

	/**
	 * settings are name/value pairs, e.g. "XDOC2PDF_CONVERTER", "XDocToPDF".
	 */
	public static void use(File dir, String... settings) throws Exception {
		dir.mkdirs();
		// An H2 file database in the folder. DATABASE_TO_LOWER makes unquoted names lower case.
		String url = "jdbc:h2:" + new File(dir, "db").getAbsolutePath() + ";DATABASE_TO_LOWER=TRUE";
		File config = new File(dir, "global_config.xml");
		StringBuilder sb = new StringBuilder("<global>\n");
		// A last name without a value is left out. Values go in unescaped, so they must be valid
		// XML text.
		for (int i = 0; i + 1 < settings.length; i += 2)
			sb.append("<" + settings[i] + ">" + settings[i + 1] + "</" + settings[i] + ">\n");
		// Every section points at the same database, so whichever section a bean names reaches the
		// same tables.
		for (String section : new String[] { "REFDB", "CTDB", "SBAV", "REFERENCE" })
			sb.append("<section name=\"" + section + "\"><driver>org.h2.Driver</driver><url>" + url
					+ "</url><user>sa</user><password></password></section>\n");
		sb.append("</global>\n");
		try (Writer out = new FileWriter(config)) {
			out.write(sb.toString());
		}
		System.setProperty("global.config", config.getAbsolutePath());
		// The schema path is relative to the working folder; false stops the script at its first
		// error.
		RunScript.execute(url, "sa", "", "sql/schema.sql", null, false);
	}

	/**
	 * Runs the statements on the database of the last use().
	 */
	public static void execute(String... sqls) throws Exception {
		String config = new String(java.nio.file.Files.readAllBytes(new File(System.getProperty("global.config")).toPath()));
		// Takes the first <url>, which all sections share.
		String url = config.substring(config.indexOf("<url>") + 5, config.indexOf("</url>"));
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement stmt = conn.createStatement()) {
			for (String sql : sqls)
				stmt.execute(sql);
		}
	}
}
