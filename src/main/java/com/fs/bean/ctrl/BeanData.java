package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * A bean on one table: its members are declared in initialize() with setTable, addSchema and map.
 * insert, retrieve and collect run the bean's SQL; collect keeps one bean a row (childElements),
 * and list() holds any extra entries a subclass adds.
 */
public class BeanData extends BeanSchema {
	private String table;
	private final Map<String, String> mapping = new HashMap<String, String>();
	private final List<BeanData> children = new ArrayList<BeanData>();
	private final List<Object> lists = new ArrayList<Object>();
	private GlobalBean global;

	public BeanData() {
		super();
		// Runs before a subclass's own field initializers, so a subclass's initialize() must not
		// rely on its instance fields: their initializers run afterwards and overwrite anything it
		// set.
		initialize();
	}

	/**
	 * Declares the table and members; subclasses call super first.
	 */
	protected void initialize() {
	}

	protected void setTable(String table) {
		this.table = table;
	}

	/**
	 * Names the source field that obtain reads for the member.
	 */
	protected void map(String member, String source) {
		mapping.put(member, source);
	}

	/**
	 * The member's source name, else the member's own name.
	 */
	protected String mapper(String member) {
		String source = mapping.get(member);
		return source == null ? member : source;
	}

	public String getString(String name) {
		return getFieldByName(name).asString();
	}

	public int getInt(String name) {
		return getFieldByName(name).asInt();
	}

	public long getLong(String name) {
		BigDecimal value = getBigDecimal(name);
		// An unset or blank member gives 0. Text that is not a number throws
		// NumberFormatException.
		return value == null ? 0 : value.longValue();
	}

	public double getDouble(String name) {
		BigDecimal value = getBigDecimal(name);
		return value == null ? 0 : value.doubleValue();
	}

	public BigDecimal getBigDecimal(String name) {
		return getFieldByName(name).asBigDecimal();
	}

	public java.sql.Date getDate(String name) {
		return getFieldByName(name).asDate();
	}

	public java.sql.Time getTime(String name) {
		return getFieldByName(name).asTime();
	}

	public java.sql.Timestamp getTimestamp(String name) {
		return getFieldByName(name).asTimestamp();
	}

	/**
	 * Each declared member's name and value, in declaration order.
	 */
	public Map<String, Object> datas() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Walks schema, not values: a value set with setMember but never declared is left out, and
		// a declared member never set gives null.
		for (String name : schema.keySet()) {
			map.put(name, values.get(name));
		}
		return map;
	}

	/**
	 * The declared members' names and types, as the columns of a result set.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		// setColumnCount rejects a count of 0, so a bean with no members gives metadata with no
		// columns.
		if (schema.size() > 0) {
			meta.setColumnCount(schema.size());
			int index = 1;
			// JDBC columns are 1-based and follow declaration order.
			for (Map.Entry<String, Integer> entry : schema.entrySet()) {
				meta.setColumnName(index, entry.getKey());
				meta.setColumnLabel(index, entry.getKey());
				meta.setColumnType(index, entry.getValue());
				index++;
			}
		}
		return meta;
	}

	public String fetchVersion() {
		return BeanData.class + "=$Revision$\n";
	}

	/**
	 * Subclasses copy their members from the bean first. Returns whether there was a bean.
	 */
	public boolean obtain(BeanSchemaInterface bean) throws Exception {
		return bean != null;
	}

	/**
	 * Subclasses read their columns of the current row after calling this; it reads none.
	 */
	public void fetchResult(ResultSet rs) throws SQLException {
	}

	/**
	 * collect hands this context on to every row bean it creates.
	 */
	public void init(GlobalBean global) {
		this.global = global;
	}

	/**
	 * Binds every member under its own name; subclasses bind their own.
	 */
	protected void assignParameters(ExecuteStatement sql) throws Exception {
		// Binds declared members only. A placeholder naming an undeclared member fails in prepare
		// unless that member is bound some other way.
		for (String name : schema.keySet()) {
			sql.setParameter(name, values.get(name));
		}
	}

	/**
	 * Inserts this bean's members into the table; returns the row count.
	 */
	public int insert(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
		// The statement must exist before its parameters can be bound on it.
		ExecuteStatement sql = createQueryForInsert(connection);
		assignParameters(sql);
		return sql.executeUpdate(connection);
	}

	/**
	 * Loads the first row of the table into this bean; returns 1, or 0 with no row.
	 */
	public int retrieve(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
		ExecuteStatement sql = createQueryForRetrieve(connection);
		ResultSet rs = sql.executeQuery(connection);
		int result = 0;
		if (rs.next()) {
			fetchResult(rs);
			result = 1;
		}
		close(rs);
		return result;
	}

	/**
	 * Replaces the rows with one new bean of this class for each row of the table; returns their
	 * count.
	 */
	public int collect(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
		// Clears both rows and extra entries, so calling collect again replaces the rows instead
		// of adding to them.
		removeAlls();
		ExecuteStatement sql = createQueryForCollect(connection);
		ResultSet rs = sql.executeQuery(connection);
		int result = 0;
		while (rs.next()) {
			// Needs a no-arg constructor reachable from here. Each row runs initialize() again, so
			// it gets the same schema as this bean.
			BeanData row = getClass().getDeclaredConstructor().newInstance();
			row.init(global);
			row.fetchResult(rs);
			add(row);
			result++;
		}
		close(rs);
		return result;
	}

	/**
	 * Runs the action named: insert, retrieve or collect, in any case.
	 */
	public int process(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar, String action) throws Exception {
		// A null action matches none of these names and ends in the exception.
		if ("insert".equalsIgnoreCase(action)) return insert(connection, centerConnection, globalConnection, transientVar);
		if ("retrieve".equalsIgnoreCase(action)) return retrieve(connection, centerConnection, globalConnection, transientVar);
		if ("collect".equalsIgnoreCase(action)) return collect(connection, centerConnection, globalConnection, transientVar);
		throw new IllegalArgumentException("unknown action '" + action + "' for " + getClass().getName());
	}

	/**
	 * "insert into table (...) values (?member, ...)" over the members that are columns of the
	 * table; members that are not (derived ones) are left out.
	 */
	protected ExecuteStatement createQueryForInsert(Connection connection) throws SQLException {
		Set<String> columns = new HashSet<String>();
		// "where 1 = 0" returns no rows but still gives the column metadata. Names are lower-cased
		// because databases may report them in upper case.
		try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery("select * from " + table + " where 1 = 0")) {
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				columns.add(meta.getColumnName(i).toLowerCase());
			}
		}
		StringBuilder names = new StringBuilder();
		StringBuilder params = new StringBuilder();
		for (String name : schema.keySet()) {
			if (columns.contains(name.toLowerCase())) {
				// The member's name is both the column and the placeholder, so it must be a Java
				// identifier for prepare to find it. If no member matches, both lists are empty.
				names.append(names.length() > 0 ? "," : "").append(name);
				params.append(params.length() > 0 ? "," : "").append("?").append(name);
			}
		}
		ExecuteStatement sql = new ExecuteStatement(this);
		sql.append("insert into " + table + " (" + names + ") values (" + params + ")");
		return sql;
	}

	/**
	 * "select * from table"; the caller may append a where clause.
	 */
	protected ExecuteStatement createQueryForRetrieve(Connection connection) throws SQLException {
		ExecuteStatement sql = new ExecuteStatement(this);
		// There is no where clause or order, so retrieve loads whichever row the database returns
		// first.
		sql.append("select * from " + table);
		return sql;
	}

	/**
	 * "select * from table"; the caller may append a where clause.
	 */
	protected ExecuteStatement createQueryForCollect(Connection connection) throws SQLException {
		return createQueryForRetrieve(connection);
	}

	/**
	 * Adds a row.
	 */
	public void add(BeanData bean) {
		children.add(bean);
	}

	public Enumeration<BeanData> childElements() {
		return Collections.enumeration(children);
	}

	public List<BeanData> childLists() {
		// This is the live list: changing it changes the rows.
		return children;
	}

	/**
	 * A BeanData holds no master beans: null.
	 */
	public Enumeration<BeanData> masterElements() {
		return null;
	}

	/**
	 * A BeanData holds no master beans: null.
	 */
	public List<BeanData> masterLists() {
		return null;
	}

	/**
	 * The extra entries, such as maps, that a subclass adds while collecting.
	 */
	public List<Object> list() {
		// This is the live list, emptied by removeAlls.
		return lists;
	}

	/**
	 * Drops the rows and the extra entries.
	 */
	public void removeAlls() {
		children.clear();
		lists.clear();
	}

	/**
	 * Closes the result set, and with it the statement of an ExecuteStatement query.
	 */
	protected void close(ResultSet rs) throws SQLException {
		if (rs != null) {
			rs.close();
		}
	}

	/**
	 * null or blank text gives null.
	 */
	protected BigDecimal stringToBigDecimal(String text) {
		// Text that is not a number throws NumberFormatException.
		return text == null || text.trim().length() == 0 ? null : new BigDecimal(text.trim());
	}

	/**
	 * A new connection to the section of global_config.xml.
	 */
	public static Connection getNewConnection(String section) throws Exception {
		Map<String, String> entries = GlobalVariable.getSection(section);
		if (entries == null) {
			throw new SQLException("section '" + section + "' not found in " + System.getProperty("global.config", "global_config.xml"));
		}
		// Loads the driver class so that it registers with DriverManager. A missing user or
		// password entry is passed as null.
		Class.forName(entries.get("driver"));
		return DriverManager.getConnection(entries.get("url"), entries.get("user"), entries.get("password"));
	}

}
