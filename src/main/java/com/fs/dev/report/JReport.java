/*
 * Runs a report from the command line. readArguments fills the settings from flags, then
 * runApplication opens JDBC connections through BeanData for the configured sections. The hook
 * object receives the -args values and builds a data source, which is put in a shared map under
 * "datasource" before processExport calls one of the abstract export methods chosen by type. The
 * hook object is the reporter given to a constructor or, without one, the report itself, so a
 * subclass either overrides the JReportTemplate hooks or hands them to a separate class. The
 * compose methods build layout paths, output paths, report names and URLs from the path settings.
 */
package com.fs.dev.report;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.misc.Trace;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * The report runner: reads the command line, opens the section's connection, builds the data
 * source and exports it by type. Every report extends it.
 */
public abstract class JReport implements JReportTemplate {

	/**
	 * Null unless a constructor is given an id; composeReportName then falls back to "report".
	 */
	private String programid = null;
	private String userid = null;
	private String userBranch = null;
	private String section = null;
	private String centerSection = null;
	private String type = null;
	private String extension = null;
	private String layoutFile = null;
	private String docFile = null;
	private String outputFile = null;
	private String xmlFile = null;
	private String xmlContents = null;
	/**
	 * Both paths start at the working directory, so composePrintPath never falls back to realPath
	 * unless outPath is set to null.
	 */
	private String realPath = System.getProperty("user.dir");
	private String outPath = System.getProperty("user.dir");
	private String urlPath = null;
	private String reportPath = null;
	private Date doDate = null;
	/**
	 * While true, runApplication leaves its connections open when it finishes.
	 */
	private boolean connectionPool = true;
	/**
	 * When false, runApplication opens no connection and the hooks and exporters get null
	 * connections.
	 */
	private boolean defaultConnection = true;
	/**
	 * When set, it receives assigned and processDataSource in place of this report.
	 */
	private JReportTemplate reporter = null;
	/**
	 * Stays null unless -args is given, and assigned is only called when it is set.
	 */
	private ReportTemplate reportTemplate = null;

	public JReport(String id) {
		super();
		this.programid = id;
	}

	/**
	 * The program id stays null here.
	 */
	public JReport(JReportTemplate reporter) {
		this(null, reporter);
	}

	public JReport(String id, JReportTemplate reporter) {
		this(id);
		this.reporter = reporter;
	}

	/**
	 * The reportable is the name of a JReportTemplate class that receives the report's hooks.
	 */
	public JReport(String id, String reportable) {
		this(id);
		try {
			// Reflection needs a public no-argument constructor; any failure, including a class
			// that is not a JReportTemplate, comes out as IllegalArgumentException with the cause
			// kept.
			this.reporter = (JReportTemplate)Class.forName(reportable).getDeclaredConstructor().newInstance();
		} catch(Exception ex) {
			throw new IllegalArgumentException("Cannot create reportable " + reportable, ex);
		}
	}

	/**
	 * Only prints the flags; it does not stop the program.
	 */
	public static void usage(Class clazz) {
		System.out.println("USAGE : java " + clazz.getName());
		System.out.println("\t-layout\tlayout (template) file");
		System.out.println("\t-out\toutput file");
		System.out.println("\t-type\toutput type (docx/pdf/html/xls/xlsx/xml)");
		System.out.println("\t-xml\txml data file");
		System.out.println("\t-section\tdatabase section in global_config.xml");
		System.out.println("\t-args\treport arguments ex. \"a|b|c\"");
	}

	/**
	 * Default hook: a report without a reporter ignores the -args values unless it overrides this.
	 */
	public void assigned(ReportTemplate template, Map transientVar) throws Exception {
	}

	public String composeLayoutFile(String realPath, String programid) {
		// The extension is appended as given, so it must carry its own dot: realPath "/r", id
		// "RPT001", extension ".docx" gives "/r/RPT001.docx" on Unix. The id is not lowercased
		// here.
		return composePath(realPath, programid) + (getExtension() == null ? "" : getExtension());
	}

	public String composePrintPath(String realPath, String outPath, String reportName, String user, String branch) {
		// A null outPath falls back to realPath.
		return composePath(outPath == null ? realPath : outPath, reportName);
	}

	/**
	 * The program id, followed by the user when there is one.
	 */
	public String composeReportName(String programid, String user, String branch) {
		// Example: id "RPT001" and user "ann" give "rpt001_ann". A blank or null user adds
		// nothing.
		String name = programid == null ? "report" : programid.toLowerCase();
		if (user != null && user.trim().length() > 0)
			name += "_" + user;
		return name;
	}

	public String composeReportURL(String urlPath, String reportPath, String reportName, String user, String branch) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { urlPath, reportPath, reportName }) {
			if (part == null || part.trim().length() <= 0)
				continue;
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/')
				sb.append("/");
			sb.append(part);
		}
		return sb.toString();
	}

	private String composePath(String path, String name) {
		// A blank path gives the bare name, relative to the working directory.
		if (path == null || path.trim().length() <= 0)
			return name;
		// The platform separator is added only when the path does not end with one, so "/r/" and
		// "/r" both give "/r/name".
		return path.endsWith(File.separator) ? path + name : path + File.separator + name;
	}

	public abstract String exportToDocx(Connection connection, Map transientVar) throws Exception;

	public abstract String exportToHTML(Connection connection, Map transientVar) throws Exception;

	public abstract String exportToPDF(Connection connection, Map transientVar) throws Exception;

	public abstract String exportToXLS(Connection connection, Map transientVar) throws Exception;

	public abstract String exportToXML(Connection connection, Map transientVar) throws Exception;

	public String fetchVersion() {
		// Class.toString prefixes "class ", giving "class com.fs.dev.report.JReport=$Revision$"
		// and a newline.
		return JReport.class + "=$Revision$\n";
	}

	public String getCenterSection() {
		return centerSection;
	}

	public String getCurrentUser() {
		// This is the operating system account running the JVM, not the report's userid.
		return System.getProperty("user.name");
	}

	public String getDocFile() {
		return docFile;
	}

	public Date getDoDate() {
		return doDate;
	}

	public String getExtension() {
		return extension;
	}

	public String getLayoutFile() {
		return layoutFile;
	}

	public String getOutPath() {
		return outPath;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public String getProgramid() {
		return programid;
	}

	public String getRealPath() {
		return realPath;
	}

	public String getReportPath() {
		return reportPath;
	}

	public String getSection() {
		return section;
	}

	/**
	 * The database's current date, or today when there is no connection.
	 */
	public Date getSystemDate(Connection connection) throws Exception {
		if (connection != null) {
			Statement stmt = connection.createStatement();
			try {
				// Only the first row is read. If the query returns no row, the method falls
				// through to the local clock below.
				ResultSet rs = stmt.executeQuery("select current_date");
				if (rs.next())
					return rs.getDate(1);
			} finally {
				// Closing the statement also closes its result set, including when the query or
				// getDate throws.
				stmt.close();
			}
		}
		// The JVM clock as a java.sql.Date, so the time of day is kept inside the value.
		return new Date(System.currentTimeMillis());
	}

	public String getType() {
		return type;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public String getUserBranch() {
		return userBranch;
	}

	public String getUserid() {
		return userid;
	}

	public String getXmlContents() {
		return xmlContents;
	}

	public String getXmlFile() {
		return xmlFile;
	}

	public boolean isConnectionPool() {
		return connectionPool;
	}

	public boolean isDefaultConnection() {
		return defaultConnection;
	}

	public boolean isXmlProcess() {
		// A set xmlFile counts even if it is empty, while xmlContents must hold non-blank text.
		return getXmlFile() != null || (getXmlContents() != null && getXmlContents().trim().length() > 0);
	}

	/**
	 * Hands the data source to the reporter when one was given, else to the report itself.
	 */
	public Object processDataSource(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
		// Only the main connection reaches the two-argument hook; the center and global
		// connections stop here.
		return (reporter == null ? this : reporter).processDataSource(connection, transientVar);
	}

	public Object processDataSource(Connection connection, Map transientVar) throws Exception {
		return null;
	}

	/**
	 * Exports by type: docx, pdf, html, xls or xlsx, xml; the report URL is returned.
	 */
	public String processExport(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
		// Matching ignores case, and a null type counts as empty.
		String type = getType() == null ? "" : getType().toLowerCase();
		if ("pdf".equals(type))
			return exportToPDF(connection, transientVar);
		else if ("html".equals(type))
			return exportToHTML(connection, transientVar);
		else if ("xls".equals(type) || "xlsx".equals(type))
			return exportToXLS(connection, transientVar);
		else if ("xml".equals(type))
			return exportToXML(connection, transientVar);
		// Any other type, including null, empty or "docx", exports as docx.
		return exportToDocx(connection, transientVar);
	}

	public void readArguments(String[] args) throws Exception {
		if (args == null)
			return;
		// Stops one short of the end so that args[i + 1] exists; a flag given as the last argument
		// is ignored. Later repeats of a flag overwrite earlier ones.
		for (int i = 0; i < args.length - 1; i++) {
			String para = args[i];
			if (para.equalsIgnoreCase("-layout")) {
				setLayoutFile(args[i + 1]);
			} else if (para.equalsIgnoreCase("-out")) {
				setDocFile(args[i + 1]);
			} else if (para.equalsIgnoreCase("-type")) {
				setType(args[i + 1]);
			} else if (para.equalsIgnoreCase("-xml")) {
				setXmlFile(args[i + 1]);
			} else if (para.equalsIgnoreCase("-section")) {
				setSection(args[i + 1]);
			} else if (para.equalsIgnoreCase("-args")) {
				// The value is split on "|" by ReportTemplate, for example "a|b|c".
				reportTemplate = new ReportTemplate(args[i + 1]);
			}
		}
	}

	/**
	 * Reads the arguments, opens the connections of the sections when the default connection is
	 * on, builds the data source and exports it.
	 */
	public void runApplication(String[] args) throws Exception {
		readArguments(args);
		Connection connection = null;
		Connection centerConnection = null;
		try {
			// A missing or blank section opens nothing, and the run goes on with null connections.
			if (isDefaultConnection() && getSection() != null && getSection().trim().length() > 0) {
				connection = BeanData.getNewConnection(getSection());
				// With no separate center section, both names refer to the same connection object.
				centerConnection = connection;
				if (getCenterSection() != null && !getCenterSection().equals(getSection()))
					centerConnection = BeanData.getNewConnection(getCenterSection());
			}
			Map transientVar = new HashMap();
			JReportTemplate template = reporter == null ? this : reporter;
			// The hook runs before processDataSource, so values it puts in transientVar are
			// visible when the data source is built.
			if (reportTemplate != null)
				template.assigned(reportTemplate, transientVar);
			// The main connection is also passed as the global connection. Exporters find the data
			// source in the map under "datasource".
			transientVar.put("datasource", processDataSource(connection, centerConnection, connection, transientVar));
			String url = processExport(connection, centerConnection, connection, transientVar);
			Trace.info(this, "report url : " + url);
			System.out.println("output file : " + getOutputFile());
		} finally {
			// Pooled connections are left open here; the finally block also runs when a hook or
			// exporter throws.
			if (!isConnectionPool()) {
				// The identity check keeps a shared connection from being closed twice.
				if (centerConnection != null && centerConnection != connection)
					centerConnection.close();
				if (connection != null)
					connection.close();
			}
		}
	}

	public void setCenterSection(String centerSection) {
		this.centerSection = centerSection;
	}

	public void setConnectionPool(boolean connectionPool) {
		this.connectionPool = connectionPool;
	}

	public void setDefaultConnection(boolean defaultConnection) {
		this.defaultConnection = defaultConnection;
	}

	public void setDocFile(String docFile) {
		this.docFile = docFile;
	}

	public void setDoDate(Date doDate) {
		this.doDate = doDate;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setLayoutFile(String layoutFile) {
		this.layoutFile = layoutFile;
	}

	public void setOutPath(String outPath) {
		this.outPath = outPath;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public void setProgramid(String programid) {
		this.programid = programid;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public void setUserBranch(String userBranch) {
		this.userBranch = userBranch;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setXmlContents(String xmlContents) {
		this.xmlContents = xmlContents;
	}

	public void setXmlFile(String xmlFile) {
		this.xmlFile = xmlFile;
	}
}
