/*
 * Builds the data for a report that prints one bar code image per card id and document type pair.
 * processDataSource joins the card and document tables under the card id range and document type
 * filters set by readArguments or the setters. It hands each row to a single reused DocBean, whose
 * createImages writes the PNG only if it is absent and returns the requested number of copies. The
 * copies are gathered in a map under the key records, and each row's docimage is registered as the
 * brcode image field.
 */
package com.fs.dev.report.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.encrypt.StringEncrypter;
import com.fs.dev.report.FileImage;
import com.fs.dev.report.JXReport;
import com.fs.dev.tool.BarCode;

import java.awt.Dimension;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 折合BAR CODE
 *
 */
public class QRRX003 extends JXReport {

	/**
	 * Inclusive card id bounds for the query; a null or blank value drops that side of the range.
	 */
	private String fromCardid = null;
	private String toCardid = null;
	/**
	 * Rows produced per query record; zero or less produces no rows, though the image is still
	 * written.
	 */
	private int numberOfCopies = 1;
	/**
	 * Document types for the IN filter; null or empty selects every type.
	 */
	private List<String> doctypeLists = null;
	/**
	 * Bar code size in pixels, wider than tall; -qw and -qh change this object in place.
	 */
	private Dimension dim = new Dimension(300,150);

	/**
	 * Non-static, so it can only be created from a report instance, as processDataSource does.
	 */
	public class DocBean {
		private String cardid = null; //調閱號
		private String doctype = null; //文件別
		private String doctname = null; // 文件名稱
		public DocBean() {
		}
		public DocBean(String cardid,String doctype,String doctname,FileImage docimage) {
			this.cardid = cardid;
			this.doctype = doctype;
			this.doctname = doctname;
			this.docimage = docimage;
		}
		/**
		 * Makes the per-type folder, then builds the path by plain concatenation, so directory
		 * must end with a separator: with the default image path, type A and converted card id C,
		 * the file is D:\xdoc\qrrx003\images\A\A_C.png. An existing file is reused as is, so a new
		 * size does not redraw it.
		 */
		public List<DocBean> createImages(Dimension dim,int copies,String directory) throws Exception {
			List<DocBean> result = new ArrayList<DocBean>();
			File dir = new File(directory+getDoctype());
			if(!dir.exists()) {
				dir.mkdirs();
			}
			String cardname = StringEncrypter.toHex(getCardid());
			String fullfilename = directory+getDoctype()+File.separator+getDoctype()+"_"+cardname+".png";
			File f = new File(fullfilename);
			
			if(!f.exists()) {
				int w = 300;
				int h = 150;
				// A null size falls back to 300 by 150.
				if(dim!=null) {
					w = dim.width;
					h = dim.height;
				}
				BarCode br = new BarCode();
				br.setWidth(w);
				br.setHeight(h);
				// The encoded text is the converted card id and the document type joined by a
				// vertical bar.
				br.setText(cardname+"|"+getDoctype());
				br.setFileName(fullfilename);
				br.create();
				System.out.println("create bar code ("+w+" x "+h+") : "+fullfilename);
			}
			docimage = new FileImage(new File(fullfilename));
			// Each copy is a snapshot taken through obtain rather than this, because the caller
			// refills one bean for every row and would otherwise overwrite earlier entries.
			for(int i=0;i<copies;i++) {
				DocBean db = new DocBean();
				db.obtain(this);
				result.add(db);
			}
			return result;
		}
		public void fetchResult(ResultSet rs) throws Exception {
			cardid = rs.getString("cardid");
			doctype = rs.getString("doctype");
			doctname = rs.getString("doctname");
		}
		public String getCardid() {
			return cardid;
		}
		public FileImage getDocimage() {
			return docimage;
		}
		public String getDoctname() {
			return doctname;
		}
		public String getDoctype() {
			return doctype;
		}
		private FileImage docimage = null;
		/**
		 * Copies fields by reference, so every copy shares one FileImage; a null source leaves
		 * this bean unchanged.
		 */
		public void obtain(DocBean doc) {
			if(doc==null) return;
			this.cardid = doc.cardid;
			this.doctype = doc.doctype;
			this.doctname = doc.doctname;
			this.docimage = doc.docimage;
		}
		/**
		 * Values are concatenated as they are, so a null field appears as the text null.
		 */
		public String toXML() {
			return "<row><cardid>"+cardid+"</cardid><doctype>"+doctype+"</doctype><doctname>"+doctname+"</doctname>"+"</row>";
		}
	}
	
	public QRRX003() {
		super("QRRX003");
		initialize();
	}

	/**
	 * 執行報表
	 */
	public static void main(String[] args) {
		// With no arguments only usage text is printed; any failure is caught and printed, adding
		// the error code for SQL errors.
		try {
			if(args.length>0) {
				QRRX003 report = new QRRX003();
				report.setConnectionPool(false);
				report.runApplication(args);
			} else {
				usage(QRRX003.class);
				System.out.println("\t-dt document type");
				System.out.println("\t-cp number of copies");
				System.out.println("\t-from from card id");
				System.out.println("\t-to to card id");
				System.out.println("\t-qw qr code width");
				System.out.println("\t-qh qr code height");
			}
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
			if(ex instanceof SQLException) {
				System.err.println("ERROR CODE : "+((SQLException)ex).getErrorCode());
			}
		}
	}

	/**
	 * 報表物件初始化
	 */
	private void initialize() {
		setSection("CTDB");
		setFileImagePath("D:\\xdoc\\qrrx003\\images\\");

	}

	public void addDocumentType(String type) {
		// Null or blank types are ignored; duplicates are kept.
		if(type==null || type.trim().length()<=0) return;
		if(doctypeLists==null) doctypeLists = new ArrayList<String>();
		doctypeLists.add(type);
	}
	public void clearDocumentType() {
		if(doctypeLists==null) return;
		doctypeLists.clear();
	}
	public Dimension getDimension() {
		return dim;
	}
	public String getFromCardid() {
		return fromCardid;
	}
	public int getNumberOfCopies() {
		return numberOfCopies;
	}
	public String getToCardid() {
		return toCardid;
	}
	@Override
	public Object processDataSource(Connection connection, Connection centerConnection, Connection globalConnection,Map transientVar)
			throws Exception {
		List<DocBean> list = new ArrayList<DocBean>();
		HashMap<String, List<DocBean>> result = new HashMap<String, List<DocBean>>();
		// Card id bounds are bound as named parameters, while the document types are merged and
		// passed through getFilterQoute before being placed into the SQL text.
		KnSQL knsql = new KnSQL(this);
		knsql.append("select distinct mapim.cardid,tdim.doctype,tdim.doctname ");
		knsql.append("from mapim, tdim ");
		knsql.append("where mapim.cardid is not null and mapim.cardid <> '' ");
		if(getFromCardid()!=null && getFromCardid().trim().length()>0) {
			knsql.append("and mapim.cardid >= ?fromcardid ");
			knsql.setParameter("fromcardid", getFromCardid());
		}
		if(getToCardid()!=null && getToCardid().trim().length()>0) {
			knsql.append("and mapim.cardid <= ?tocardid ");
			knsql.setParameter("tocardid", getToCardid());
		}
		knsql.append("and mapim.doctype = tdim.doctype ");
		if(doctypeLists!=null && doctypeLists.size()>0) {
			String[] types = new String[doctypeLists.size()];
			doctypeLists.toArray(types);
			String doctypes = BeanUtility.merge(types);
			knsql.append("and tdim.doctype in ("+BeanUtility.getFilterQoute(doctypes)+") ");
		}
		// Ordering by card id then type keeps the rows, and their copies, grouped by card.
		knsql.append("order by cardid,doctype ");
		// fetchResult overwrites this one bean on each row.
		DocBean db = new DocBean();
		ResultSet rs = knsql.executeQuery(connection);
		try {
			while(rs.next()) {
				db.fetchResult(rs);
				list.addAll(db.createImages(getDimension(),getNumberOfCopies(),getFileImagePath()));
			}
		} finally {
			rs.close();
		}
		System.out.println("records = "+list.size());
		result.put("records", list);
		
		// Registered after the rows are built, naming the docimage property of each row.
		addImagesFieldList("brcode", "r.docimage");
		return result;
	}
	@Override
	public void readArguments(String[] args) throws Exception{
		if(args==null) return;
		super.readArguments(args);
		int isz = args.length;
		for(int i=0;i<isz;i++) {
			String para = args[i];
			if(para.equalsIgnoreCase("-dt")) {
				if(args.length>i+1) addDocumentType(args[i+1]);
			} else if(para.equalsIgnoreCase("-cp")) {
				if(args.length>i+1) setNumberOfCopies(Integer.parseInt(args[i+1]));
			} else if(para.equalsIgnoreCase("-from")) {
				if(args.length>i+1) setFromCardid(args[i+1]);
			} else if(para.equalsIgnoreCase("-to")) {
				if(args.length>i+1) setToCardid(args[i+1]);
			} else if(para.equalsIgnoreCase("-qw")) {
				// Changes the shared Dimension in place, so a size given earlier through
				// setDimension is altered too.
				if(args.length>i+1) getDimension().width = Integer.parseInt(args[i+1]);
			} else if(para.equalsIgnoreCase("-qh")) {
				if(args.length>i+1) getDimension().height = Integer.parseInt(args[i+1]);
			}
		}		
	}
	public void setDimension(Dimension dim) {
		this.dim = dim;
	}

	public void setFromCardid(String fromCardid) {
		this.fromCardid = fromCardid;
	}

	public void setNumberOfCopies(int copies) {
		this.numberOfCopies = copies;
	}

	public void setToCardid(String toCardid) {
		this.toCardid = toCardid;
	}
		
}
