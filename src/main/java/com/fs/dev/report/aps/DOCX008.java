/*
 * Runs a report against the REFDB section whose data comes from a TSOData bean rather than a local
 * list. The constructor sets the section and the image folder. processDataSource then registers
 * the image fields before collecting the data.
 */
package com.fs.dev.report.aps;

import com.fs.bean.TSOData;
import com.fs.dev.report.MXReport;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class DOCX008 extends MXReport {
	public DOCX008() {
		super("DOCX008");
		initialize();
	}
	public static void main(String[] args) {
		try {
			if (args.length>0) {
  			DOCX008 report = new DOCX008();
  	  	report.setConnectionPool(false);
  	  	report.runApplication(args);
			}
			else {
				usage(DOCX008.class);
			}
		}
		catch (Throwable ex) { ex.printStackTrace(System.err);
			if (ex instanceof SQLException) {
				System.err.println("ERROR CODE : "+((SQLException)ex).getErrorCode());
			}
		}
	}
	private void initialize() {
		setSection("REFDB");
		setFileImagePath("D:\\xdoc\\tso\\qrcode\\");
	}
	/**
	 * Only the first connection is used. It is passed as all three connections to collect, so
	 * centerConnection and globalConnection are ignored.
	 */
	public Object processDataSource(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
		// The image fields are registered here, before the data is collected and returned.
		addFileImageField("accountimage");
		addImagesFieldList("myqrcode", "accountimage");
		TSOData d = new TSOData();
		d.init(createGlobalBean(connection));
		d.collect(connection,connection,connection,transientVar);
		return d;
	}
}
