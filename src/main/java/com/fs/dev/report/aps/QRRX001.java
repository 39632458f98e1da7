/*
 * Generates QR code image files for each card and document type pair found in the database, then
 * groups copies of each image into rows of six for a print template. readArguments fills the card
 * id range, the document type filter, the copy count and the image size. processDataSource reads
 * these to build its query. For each result row it fetches the values, creates the image if its
 * file is missing, and lays out the copies before returning the rows under the key records.
 */
package com.fs.dev.report.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.encrypt.StringEncrypter;
import com.fs.dev.report.FileImage;
import com.fs.dev.report.JXReport;
import com.fs.dev.tool.QRCode;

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
 * Generate QR Code and convert to multiple document print template
 */
public class QRRX001 extends JXReport {
	/**
	 * One card and document type pair, with its laid-out QR images held in lists.
	 */
	public class DocBean {
		private String cardid = null;
		private String doctype = null;
		private String doctname = null;
		public List<ImageBean> lists=new ArrayList<ImageBean>();
		public DocBean() {}
		public DocBean(String cardid,String doctype,String doctname) {
			this.cardid = cardid;
			this.doctype = doctype;
			this.doctname = doctname;
		}
		/**
		 * The directory argument must end with a separator, because the document type is appended
		 * to it directly. An image file that already exists is reused as it is, even if the
		 * requested size has changed. Copies are split into full groups of ImageBean.SIZE plus one
		 * partial group. For example, 14 copies give two full beans and a third holding two
		 * images, with its other four slots null. Zero or negative copies leave lists empty,
		 * because the remainder of a negative number is never positive.
		 */
		public void createImages(Dimension dim, int copies, String directory) throws Exception {
			File dir = new File(directory+getDoctype());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The card id in hex forms both the file name and the QR text, which is the hex id, a
			// bar, and the document type.
			String cardname = StringEncrypter.toHex(getCardid());
			String fullfilename = directory+getDoctype()+File.separator+getDoctype()+"_"+cardname+".png";
			File f = new File(fullfilename);
			if (!f.exists()) {
				int w = 100;
				int h = 100;
				// Falls back to 100 by 100 when no dimension is given.
				if (null!=dim) {
					w = dim.width;
					h = dim.height;
				}
				QRCode qr = new QRCode();
				qr.setWidth(w);
				qr.setHeight(h);
				qr.setText(cardname+"|"+getDoctype());
				qr.setFileName(fullfilename);
				qr.create();
				System.out.println("create qr code ("+w+" x "+h+") : "+fullfilename);
			}
			int sz = ImageBean.SIZE;
			int rows = copies/sz;
			int cols = copies%sz;
			// Cleared so that calling this again replaces the layout instead of appending to it.
			lists.clear();
			// One FileImage instance fills every slot.
			FileImage fileimage = new FileImage(new File(fullfilename));
			for (int i=0;i<rows;i++) {
				ImageBean img = new ImageBean();
				for (int k=0;k<img.imagearray.length;k++) {
					img.imagearray[k] = fileimage;
				}
				lists.add(img);
			}
			if (cols>0) {
				ImageBean img = new ImageBean();
				for (int i=0;i<cols;i++) {
					img.imagearray[i] = fileimage;
				}
				lists.add(img);
			}
		}
		public void fetchResult(ResultSet rs) throws Exception {
			cardid = rs.getString("cardid");
			doctype = rs.getString("doctype");
			doctname = rs.getString("doctname");
		}
		public String getCardid() { return cardid; }
		public String getDoctname() { return doctname; }
		public String getDoctype() { return doctype; }
		public List<ImageBean> getLists() { return lists; }
		public void obtain(Map map) {
			if (map==null) return;
			cardid = (String)map.get("cardid");
			doctype = (String)map.get("doctype");
			doctname = (String)map.get("doctname");
		}
		public String toXML() {
			return "<row>"
			+"<cardid>"+cardid+"</cardid>"
			+"<doctype>"+doctype+"</doctype>"
			+"<doctname>"+doctname+"</doctname>"
			+"</row>";
		}
	}
	/**
	 * Holds up to SIZE images for one template row. Each getter exposes one slot, and unfilled
	 * slots return null.
	 */
	public class ImageBean { 
		public static final int SIZE = 6;
		public FileImage[] imagearray = new FileImage[SIZE]; 
		public FileImage getImagecode1() { return imagearray[0]; }
		public FileImage getImagecode2() { return imagearray[1]; }
		public FileImage getImagecode3() { return imagearray[2]; }
		public FileImage getImagecode4() { return imagearray[3]; }
		public FileImage getImagecode5() { return imagearray[4]; }
		public FileImage getImagecode6() { return imagearray[5]; }
	}
	/**
	 * Inclusive lower bound on card id. Null or blank means no bound, and toCardid works the same
	 * way as the upper bound.
	 */
	private String fromCardid = null;
	private String toCardid = null;
	private int numberOfCopies = 1;
	/**
	 * Created on the first addDocumentType call. Null or empty means every document type is
	 * included.
	 */
	private List<String> doctypeLists = null;
	/**
	 * Changed in place by -qw and -qh, so its width and height can be set separately.
	 */
	private Dimension dim = new Dimension(100,100);
	public QRRX001() {
		super("QRRX001");
		initialize();
	}
	public static void main(String[] args) {
		try {
			if (args.length>0) {
				QRRX001 report = new QRRX001();
		  	report.setConnectionPool(false);
		  	report.runApplication(args);
			}
			else {
				usage(QRRX001.class);
				// Prints the extra flags this report accepts after the general usage text.
				System.out.println("\t-dt document type");
				System.out.println("\t-cp number of copies");
				System.out.println("\t-from from card id");
				System.out.println("\t-to to card id");
				System.out.println("\t-qw qr code width");
				System.out.println("\t-qh qr code height");
			}
		}
		catch (Throwable ex) { ex.printStackTrace(System.err);
			if (ex instanceof SQLException) {
				System.err.println("ERROR CODE : "+((SQLException)ex).getErrorCode());
			}
		}
	}
	private void initialize() {
		setSection("CTDB");
		setFileImagePath("D:\\xdoc\\qrrx001\\images\\");
	}
	public void addDocumentType(String type) {
		// Blank or null types are ignored, and repeated -dt flags add to the list.
		if (null==type ||  type.trim().length()<=0) return;
		if (null==doctypeLists) doctypeLists = new ArrayList<String>();
		doctypeLists.add(type);
	}
	public void clearDocumentType() {
		if (null==doctypeLists) return;
		doctypeLists.clear();
	}
	public Dimension getDimension() { return dim; }
	public String getFromCardid() { return fromCardid; }
	public int getNumberOfCopies() { return numberOfCopies; }
	public String getToCardid() { return toCardid; }
	public Object processDataSource(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
		List<DocBean> list = new ArrayList<DocBean>();
		HashMap<String, List<DocBean>> result = new HashMap<String, List<DocBean>>();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select distinct mapim.cardid,tdim.doctype,tdim.doctname ");
		knsql.append("from mapim, tdim ");
		// Rows with a null or empty card id are always excluded.
		knsql.append("where mapim.cardid is not null and mapim.cardid <> '' ");
		if (getFromCardid()!=null && getFromCardid().trim().length()>0) {
			// Bound as a named parameter and not concatenated into the query.
			knsql.append("and mapim.cardid >= ?fromcardid ");
			knsql.setParameter("fromcardid", getFromCardid());
		}
		if (getToCardid()!=null && getToCardid().trim().length()>0) {
			knsql.append("and mapim.cardid <= ?tocardid ");
			knsql.setParameter("tocardid", getToCardid());
		}
		knsql.append("and mapim.doctype = tdim.doctype ");
		// The type list is merged and quoted by BeanUtility before being placed into the IN
		// clause.
		if (null!=doctypeLists && doctypeLists.size()>0) {
			String[] types = new String[doctypeLists.size()];
			doctypeLists.toArray(types);
			String doctypes = BeanUtility.merge(types);
			knsql.append("and tdim.doctype in ("+BeanUtility.getFilterQoute(doctypes)+") ");
		}
		// Ordering by card id and then type keeps each card's documents together in the output.
		knsql.append("order by cardid,doctype ");
		ResultSet rs = knsql.executeQuery(connection);
		
		try {
			while (rs.next()) {
				DocBean db = new DocBean();
				db.fetchResult(rs);
				// Image files are written while rows are being read, so a failure here ends the
				// loop. The finally block still closes the result set.
				db.createImages(getDimension(),getNumberOfCopies(),getFileImagePath());
				list.add(db);
			}
		} finally {
			rs.close();
		}
		System.out.println("records = "+list.size());
		result.put("records", list);
		// One field list is registered for each of the six ImageBean getters, in slot order.
		addImagesFieldList("qrcode1","q.Imagecode1");
		addImagesFieldList("qrcode2","q.Imagecode2");
		addImagesFieldList("qrcode3","q.Imagecode3");
		addImagesFieldList("qrcode4","q.Imagecode4");
		addImagesFieldList("qrcode5","q.Imagecode5");
		addImagesFieldList("qrcode6","q.Imagecode6");
		return result;
	}
	public void readArguments(String[] args) throws Exception {
		if (args==null) return;
		super.readArguments(args);
		int isz = args.length;
		for (int i=0;i<isz;i++) {
			String para = args[i];
			if (para.equalsIgnoreCase("-dt")) {
				// Each flag takes the next argument as its value. A flag at the end with nothing
				// after it is ignored, and a non-numeric value for -cp, -qw or -qh throws
				// NumberFormatException.
				if (args.length>i+1) addDocumentType(args[i+1]);
			}
			else if (para.equalsIgnoreCase("-cp")) {
				if (args.length>i+1) setNumberOfCopies(Integer.parseInt(args[i+1]));
			}
			else if (para.equalsIgnoreCase("-from")) {
				if (args.length>i+1) setFromCardid(args[i+1]);
			}
			else if (para.equalsIgnoreCase("-to")) {
				if (args.length>i+1) setToCardid(args[i+1]);
			}
			else if (para.equalsIgnoreCase("-qw")) {
				if (args.length>i+1) getDimension().width = Integer.parseInt(args[i+1]);
			}
			else if (para.equalsIgnoreCase("-qh")) {
				if (args.length>i+1) getDimension().height = Integer.parseInt(args[i+1]);
			}
		}
	}
	public void setDimension(Dimension dim) { this.dim = dim; }
	public void setFromCardid(String fromCardid) {
		this.fromCardid = fromCardid;
	}
	public void setNumberOfCopies(int copies) {
		numberOfCopies = copies;
	}
	public void setToCardid(String toCardid) {
		this.toCardid = toCardid;
	}
}
