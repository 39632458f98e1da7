package com.fs.dev.report;

import java.sql.Connection;
import java.util.Map;

/**
 * The hooks of a report that JReport calls while it runs: the report itself, or the reporter
 * handed to its constructor.
 */
public interface JReportTemplate {

	/**
	 * Receives the arguments given with -args before the data source is built.
	 */
	public void assigned(ReportTemplate template, Map transientVar) throws Exception;

	/**
	 * Returns the data that is merged into the layout.
	 */
	public Object processDataSource(Connection connection, Map transientVar) throws Exception;

}
