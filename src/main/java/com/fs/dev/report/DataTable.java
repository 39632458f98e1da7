/*
 * Base class for report data holders. Its constructor calls initialize, which sets the encoding
 * flag from a system property read as a boolean. clear, parse and fetchResult do nothing here, so
 * subclasses override the ones they need, and toEncodeString returns toString.
 */
package com.fs.dev.report;

public class DataTable implements com.fs.interfaces.VersionDefinitionInterface, java.io.Serializable {
	public static java.lang.String DEFAULT_KEY = "KEY_PLACEHOLDER";
	protected static com.fs.bean.util.BeanUtility util = new com.fs.bean.util.BeanUtility();

	private boolean encoding = false;

	/**
	 * Creates new DataTable
	 */
	public DataTable() {
		super();
		// Because initialize runs from this constructor, a subclass override runs before that
		// subclass's own field initializers.
		initialize();
	}

	public void clear() {

	}

	public String fetchDefinition() {
                   StringBuffer buffer = new StringBuffer();
                   buffer.append( DataTable.class + "\n" );
                   buffer.append( "\u0046\u0053\u002d\u0032\u0030\u0031\u0034\u0030\u0032\u0032\u0036\u002d\u0031\u0034\u0031\u0034\u0031\u0034" + " : " + "initailize class." + "\n" );
                   return buffer.toString();
	}

	public void fetchResult( java.sql.ResultSet rs ) throws Exception {

	}

	public String fetchVersion() {
		return DataTable.class + "=$" + "\u0052" + "evision$\n";
	}

	/**
	 * Only the value true, in any letter case, sets the flag; any other value clears it, and a
	 * missing property leaves it false.
	 */
	protected void initialize() {
		String jencoding = java.lang.System.getProperty( "\u006a" + "file." + "\u0065" + "ncoding" );
		if ( jencoding != null ) {
			this.encoding = Boolean.valueOf( jencoding ).booleanValue();
		}
	}

	public boolean isEncoding() {
		return encoding;
	}

	public void parse( String text ) throws Exception {

	}

	public void setEncoding( boolean encoding ) {
		this.encoding = encoding;
	}

	public String toEncodeString() {
		return this.toString();
	}
}
