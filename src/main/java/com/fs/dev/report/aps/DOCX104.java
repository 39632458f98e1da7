/*
 * Builds a fixed four-row report in which each row carries a photo loaded from a file, plus one
 * logo image for the whole document. processDataSource puts the rows under the key sample in a
 * map. It then registers the logo by file path and the photo field, so the row list and the image
 * setup are prepared in the same call.
 */
package com.fs.dev.report.aps;

import com.fs.dev.report.FileImage;
import com.fs.dev.report.JXReport;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Write DOCX with external image file
 */
public class DOCX104 extends JXReport {
	/**
	 * Each row builds its own FileImage from the given path when it is constructed.
	 */
	public class SampleBean {
		private String account=null;
		private String orderno=null;
		private String name=null;
		private FileImage photo=null;
		public SampleBean(String seq,String username,String surname,String imagefile) {
			orderno = seq;
			account = username;
			name = surname;
			photo = new FileImage(new File(imagefile));
		}
		public String getAccount() { return account; }
		public String getName() { return name; }
		public String getOrderno() { return orderno; }
		public FileImage getPhoto() { return photo; }
	}
	/**
	 * Ends with a separator, so file names can be appended directly to form full paths.
	 */
	private String imagepath = "D:\\TrainingXDoc\\images\\";
	public static void main(String[] args) {
		try {
			if (args.length>0) {
  			DOCX104 report = new DOCX104();
  	  	report.setConnectionPool(false);
  	  	report.runApplication(args);
			}
			else {
				usage(DOCX104.class);
			}
		}
		catch (Throwable ex) { ex.printStackTrace(System.err);
			if (ex instanceof SQLException) {
				System.err.println("ERROR CODE : "+((SQLException)ex).getErrorCode());
			}
		}
	}
	private List<SampleBean> composeDataSource(Connection connection, Map transientVar) throws Exception {
		Vector<SampleBean> list = new Vector<SampleBean>();
		// Each photo file is named after the row's account, for example jdoe.png for account jdoe.
		list.add(new SampleBean("1","jdoe","john",imagepath+"jdoe.png"));
		list.add(new SampleBean("2","rroe","richard",imagepath+"rroe.png"));
		list.add(new SampleBean("3","mmax","maxine",imagepath+"mmax.png"));
		list.add(new SampleBean("4","kkay","Karen",imagepath+"kkay.png"));
		return list;
	}
	public Object processDataSource(Connection connection, Map transientVar) throws Exception {
		List<SampleBean> list = composeDataSource(connection, transientVar);
		HashMap<String, List<SampleBean>> result = new HashMap<String, List<SampleBean>>();
		result.put("sample", list);
		// The logo is registered by an absolute path built from imagepath, while the photo is
		// registered by a field name.
		addImagesList("mylogo", imagepath+"acmelogo.jpg");
		addImagesFieldList("myphoto", "s.Photo");
		return result;
	}
}
