package com.fs.dev.report;

/**
 * The arguments of a report run, as given with -args "a|b|c".
 */
public class ReportTemplate {
	/**
	 * Null when built from null; "a|b|" gives three arguments, the last one empty.
	 */
	private String[] arguments = null;

	public ReportTemplate(String arguments) {
		super();
		// Empty places are kept, so "a||c" still gives c as the third argument.
		if (arguments != null)
			this.arguments = arguments.split("\\|", -1);
	}

	public String[] getArguments() {
		return arguments;
	}
}
