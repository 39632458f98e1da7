package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An SQL text built with append, holding named placeholders such as "?cardid" that setParameter
 * binds. On execution each placeholder becomes a JDBC "?" of a PreparedStatement, so a name may
 * occur more than once; a "?" inside a quoted literal is left as it is.
 */
public class ExecuteStatement {
	private final StringBuilder sql = new StringBuilder();
	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private final Object owner;

	public ExecuteStatement() {
		this(null);
	}

	/**
	 * @param owner the object that builds the statement, named when a placeholder is left unbound
	 */
	public ExecuteStatement(Object owner) {
		this.owner = owner;
	}

	public void append(String text) {
		sql.append(text);
	}

	public String getSQL() {
		return sql.toString();
	}

	/**
	 * Replaces the text; parameters already set are kept.
	 */
	public void setSQL(String text) {
		sql.setLength(0);
		if (text != null) {
			sql.append(text);
		}
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	/**
	 * The result set's statement closes with it.
	 */
	public ResultSet executeQuery(Connection connection) throws SQLException {
		PreparedStatement stmt = prepare(connection);
		try {
			ResultSet rs = stmt.executeQuery();
			// The statement closes with its result set, so the caller must close rs. On failure it
			// is closed here.
			stmt.closeOnCompletion();
			return rs;
		} catch (SQLException ex) {
			stmt.close();
			throw ex;
		}
	}

	public int executeUpdate(Connection connection) throws SQLException {
		try (PreparedStatement stmt = prepare(connection)) {
			return stmt.executeUpdate();
		}
	}

	/**
	 * Turns each ?name outside quotes into "?" and binds its value in order.
	 */
	private PreparedStatement prepare(Connection connection) throws SQLException {
		String text = sql.toString();
		StringBuilder jdbc = new StringBuilder(text.length());
		List<String> names = new ArrayList<String>();
		// A doubled quote closes the literal and reopens it at once, so 'it''s ?x' stays inside
		// the literal.
		char quote = 0;
		for (int i = 0, n = text.length(); i < n; i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '?' && i + 1 < n && Character.isJavaIdentifierStart(text.charAt(i + 1))) {
				int end = i + 1;
				// The name runs to the last identifier character: "?id_no," gives id_no.
				while (end < n && Character.isJavaIdentifierPart(text.charAt(end))) {
					end++;
				}
				names.add(text.substring(i + 1, end));
				jdbc.append('?');
				// Together with the loop's i++, this resumes scanning at end.
				i = end - 1;
				continue;
			}
			jdbc.append(c);
		}
		PreparedStatement stmt = connection.prepareStatement(jdbc.toString());
		try {
			for (int i = 0; i < names.size(); i++) {
				String name = names.get(i);
				// containsKey separates a name never set from one set to null, which binds SQL
				// NULL.
				if (!parameters.containsKey(name)) {
					throw new SQLException("parameter ?" + name + " is not set" + (owner == null ? "" : " by " + owner.getClass().getName()));
				}
				Object value = parameters.get(name);
				if (value == null) {
					stmt.setNull(i + 1, Types.NULL);
				} else {
					stmt.setObject(i + 1, value);
				}
			}
		} catch (SQLException ex) {
			// Closes the prepared statement when binding fails, since no caller receives it.
			stmt.close();
			throw ex;
		}
		return stmt;
	}

}
