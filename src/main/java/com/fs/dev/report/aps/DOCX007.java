/*
 * Builds a report data source of randomly generated rows and runs it from the command line. The
 * number of rows defaults to 100 and can be changed with a -count argument, which readArguments
 * stores before processDataSource reads it through getCounter. processDataSource wraps the row
 * list in a map under the key sample for the report engine.
 */
package com.fs.dev.report.aps;

import com.fs.dev.report.JXReport;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class DOCX007 extends JXReport {
	/**
	 * Row bean with order number, account and name. It can be filled from the constructor or from
	 * a map through obtain.
	 */
	public class SampleBean {
		private String account=null;
		private String orderno=null;
		private String name=null;
		public SampleBean() {}
		public SampleBean(String seq,String username,String surname) {
			orderno = seq;
			account = username;
			name = surname;
		}
		public String getAccount() { return account; }
		public String getName() { return name; }
		public String getOrderno() { return orderno; }
		/**
		 * Keys missing from the map set the field to null, and a value that is not a String causes
		 * a ClassCastException.
		 */
		public void obtain(Map map) {
			if (map==null) return;
			orderno = (String)map.get("orderno");
			account = (String)map.get("account");
			name = (String)map.get("name");
		}
		/**
		 * Values are joined without escaping, so a null field appears as the text null inside its
		 * tag.
		 */
		public String toXML() {
			return "<row>"
			+"<orderno>"+orderno+"</orderno>"
			+"<account>"+account+"</account>"
			+"<name>"+name+"</name>"
			+"</row>";
		}
	}
	/**
	 * Number of rows composeDataSource creates. A zero or negative value produces an empty list.
	 */
	private int counter = 100;
	public DOCX007() {
		super("DOCX002");
	}
	public static void main(String[] args) {
		try {
			if (args.length>0) {
				DOCX007 report = new DOCX007();
		  	report.setConnectionPool(false);
		  	report.runApplication(args);
			}
			else {
				// With no arguments, only usage help is printed and no report runs.
				usage(DOCX007.class);
			}
		}
		catch (Throwable ex) { ex.printStackTrace(System.err);
			if (ex instanceof SQLException) {
				System.err.println("ERROR CODE : "+((SQLException)ex).getErrorCode());
			}
		}
	}
	private List<SampleBean> composeDataSource(Connection connection, Map transientVar) throws Exception {
		// Seeded with the current time, so each run yields different account and name values.
		Random random = new Random(System.currentTimeMillis());
		Vector<SampleBean> list = new Vector<SampleBean>();
		int isz = this.getCounter();
		for (int i=0;i<isz;i++) { 
			String username = Integer.toHexString(random.nextInt());
			String surname = Integer.toHexString(random.nextInt());
			// Order numbers run from 1 to the counter, for example 1 to 100 with the default.
			list.add(new SampleBean(""+(i+1),username,surname));
		}
		return list;
	}
	public int getCounter() { return counter; }
	public Object processDataSource(Connection connection, Map transientVar) throws Exception {
		List<SampleBean> list = composeDataSource(connection, transientVar);
		HashMap<String, List<SampleBean>> result = new HashMap<String, List<SampleBean>>();
		result.put("sample", list);
		return result;
	}
	public void readArguments(String[] args) throws Exception {
		if (args==null) return;
		super.readArguments(args);
		int isz = args.length;
		for (int i=0;i<isz;i++) {
			String para = args[i];
			// The last -count with a following value wins. A trailing -count with no value is
			// ignored, and a non-numeric value throws NumberFormatException out of this method.
			if (para.equalsIgnoreCase("-count") && args.length>i+1) {
				this.setCounter(Integer.parseInt(args[i+1]));
			}
		}
	}
	public void setCounter(int counter) {
		this.counter = counter;
	}
}
