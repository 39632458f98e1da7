/*
 * Produces a docx report through the JXReport base class. Filter values arrive either through
 * setters or through assigned, which copies the template's arguments into fields by position.
 * processDataSource reads the system date and the company name from the sbaconn connection. It
 * then gets its row list from composeDataSource and returns a map of named values for the
 * template. KN_DATE is a field that processDataSource fills and then uses within the same call.
 */
package com.fs.xdocreport;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.report.DocxUtility;
import com.fs.dev.report.JXReport;
import com.fs.dev.report.ReportTemplate;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SMMR034 extends JXReport {

private BeanUtility butil = new BeanUtility();
private BeanFormat bformat = new BeanFormat();
/**
 * Holds the system date; it stays null until processDataSource runs.
 */
Date KN_DATE = null;

private java.sql.Date indate1;
/**
 * String dates are converted to java.sql.Date by BeanUtility.parseSQLDate; usage documents the
 * input as yyyymmdd.
 */
public void setIndate1(String _indate1) {this.indate1=butil.parseSQLDate(_indate1);}
public java.sql.Date getIndate1() {return this.indate1;}

private java.sql.Date indate2;
public void setIndate2(String _indate2) {this.indate2=butil.parseSQLDate(_indate2);}
public java.sql.Date getIndate2() {return this.indate2;}

private String branch1 = null;
private String branch2 = null;
private String account1 = null;
private String account2 = null;
private String xchgmkt = null;

public void setBranch1(String _branch1) {this.branch1=_branch1;}
public String getBranch1() {return this.branch1;}
public void setBranch2(String _branch2) {this.branch2=_branch2;}
public String getBranch2() {return this.branch2;}
public void setAccount1(String _account1) {this.account1=_account1;}
public String getAccount1() {return this.account1;}
public void setAccount2(String _account2) {this.account2=_account2;}
public String getAccount2() {return this.account2;}
public void setXchgmkt(String _xchgmkt) {this.xchgmkt=_xchgmkt;}
public String getXchgmkt() {return this.xchgmkt;}

/**
 * Fixes the report name passed to the parent, the output type "docx" and the section names before
 * any setter or argument is applied.
 */
public SMMR034() {
super("SMMR034");
this.setType("docx");
this.setSection("SBAV");
this.setCenterSection("REFERENCE");
}

/**
 * With no arguments only the usage text is printed. Otherwise connection pooling is switched off
 * before runApplication starts the run. Any Throwable is caught and its stack trace printed, and
 * an SQLException additionally prints its vendor error code.
 */
public static void main(String[] args) {
try {
if (args.length>0) {
SMMR034 report =new SMMR034();
report.setConnectionPool(false);
report.runApplication(args);
} else {
usage();
}
} catch (Throwable ex) {
ex.printStackTrace(System.err);
if (ex instanceof SQLException) System.err.println("ERROR CODE : "+((SQLException) ex).getErrorCode());
}
}

public static void usage() {
usage(SMMR034.class);
usageInfo();
}

public static void usageInfo() {
// The arguments form one pipe-separated string whose order must match the positional mapping in
// assigned.
System.out.println("\n\t-args \"@date1|@date2|@branch1|@branch2|@account1|@account2|@xchgmkt\"");
System.out.println("\t       @date1 : yyyymmdd");
System.out.println("\t       @date2 : yyyymmdd");
}

public String fetchVersion() {
return super.fetchVersion()+SMMR034.class+"=$Revision$\n";
}

/**
 * Copies template arguments into fields by index: index 0 goes to indate1, index 1 to indate2, and
 * so on up to index 6 for xchgmkt. A shorter array leaves the later fields untouched; for example,
 * three arguments set both dates and branch1 only. A null template or a null argument array
 * changes nothing.
 */
public void assigned(ReportTemplate template,Map transientVar) throws Exception {
if (template==null) return;
String[] args = template.getArguments();
if (args!=null) {
if (args.length > 0) setIndate1(args[0]);
if (args.length > 1) setIndate2(args[1]);
if (args.length > 2) setBranch1(args[2]);
if (args.length > 3) setBranch2(args[3]);
if (args.length > 4) setAccount1(args[4]);
if (args.length > 5) setAccount2(args[5]);
if (args.length > 6) setXchgmkt(args[6]);
}
}

// Builds fixed sample statement data; the connections are not used.
private List composeDataSource(Connection refconn,Connection sbaconn,Map transientVar) throws Exception {
// Builds three statement records as maps of string values. Each record carries a "detail" Vector
// of line-item maps, and all amounts are kept as strings.
Vector list = new Vector();
Vector list1 = new Vector();
HashMap det = new HashMap();
det.put("ttitle","MR.");
det.put("tname","Tester");
det.put("tsurname","Testing");
det.put("fundaccno","1-2-34567-8");
det.put("addr","99/9 12 Flr. Sample Tower");
det.put("street","Sample Rd.");
det.put("subdistcode","Sampledist");
det.put("districtcode","Sampletown");
det.put("zipcode","10000");
det.put("open_balance","1500");
HashMap det1 = new HashMap();
det1.put("seqno","1");
det1.put("duedate","15/01/2016");
det1.put("refer","DN-20160115-00001");
det1.put("debit","500");
det1.put("credit","100");
det1.put("balance","400");
det1.put("remark","test1");
list1.add(det1);
// A fresh map is needed here; reusing the previous one would overwrite the first line item already
// added to the list.
det1 = new HashMap();
det1.put("seqno","2");
det1.put("duedate","15/01/2016");
det1.put("refer","DN-20160115-00002");
det1.put("debit","300");
det1.put("credit","200");
det1.put("balance","100");
det1.put("remark","test2");
list1.add(det1);
det.put("sum_debit","800");
det.put("sum_credit","300");
det.put("sum_balance","500");
det.put("closing_balance","600");
det.put("ar_balance","300");
det.put("transaction_balance","800");
det.put("detail",list1);
list.add(det);
det = new HashMap();
det.put("ttitle","MR.");
det.put("tname","Examinator");
det.put("tsurname","Testing");
det.put("fundaccno","1-2-00012-1");
det.put("addr","99/9 12 Flr. Sample Tower");
det.put("street","Sample Rd.");
det.put("subdistcode","Sampledist");
det.put("districtcode","Sampletown");
det.put("zipcode","10000");
det.put("open_balance","100");
// A new Vector per record keeps each record's detail lines separate from the previous record's.
list1 = new Vector();
det1 = new HashMap();
det1.put("seqno","3");
det1.put("duedate","15/01/2016");
det1.put("refer","DN-20160115-00003");
det1.put("debit","100");
det1.put("credit","0");
det1.put("balance","100");
det1.put("remark","test3");
list1.add(det1);
det.put("sum_debit","100");
det.put("sum_credit","100");
det.put("sum_balance","100");
det.put("closing_balance","100");
det.put("ar_balance","100");
det.put("transaction_balance","100");
det.put("detail",list1);
list.add(det);
det = new HashMap();
det.put("ttitle","MR.");
det.put("tname","Unit");
det.put("tsurname","Test");
det.put("fundaccno","1-2-00000-9");
det.put("addr","99/9 12 Flr. Sample Tower");
det.put("street","Sample Rd.");
det.put("subdistcode","Sampledist");
det.put("districtcode","Sampletown");
det.put("zipcode","10000");
det.put("open_balance","100");
list1 = new Vector();
det1 = new HashMap();
det1.put("seqno","4");
det1.put("duedate","15/01/2016");
det1.put("refer","DN-20160115-00003");
det1.put("debit","100");
det1.put("credit","0");
det1.put("balance","100");
det1.put("remark","test4");
list1.add(det1);
det.put("sum_debit","100");
det.put("sum_credit","100");
det.put("sum_balance","100");
det.put("closing_balance","100");
det.put("ar_balance","100");
det.put("transaction_balance","100");
det.put("detail",list1);
list.add(det);
return list;
}

public Object processDataSource(Connection sbaconn,Connection refconn,Connection conn,Map transientVar) throws Exception {
// Stores the system date read through sbaconn in KN_DATE for formatting below.
KN_DATE = this.getSystemDate(sbaconn); 
// The global NAME_COMPANY value is the fallback; it is replaced only if the query returns a row,
// and then by that first row's v_ecompname.
String KN_COMPANY_NAME = (String)GlobalVariable.getVariable("NAME_COMPANY");
KnSQL sql = new KnSQL();
sql.append("select v_ecompname from vtcomp");
ResultSet rs = sql.executeQuery(sbaconn);
if (rs != null) {
if (rs.next()) KN_COMPANY_NAME = rs.getString("v_ecompname");
}
rs.close();
// composeDataSource takes refconn before sbaconn, the reverse of this method's parameter order.
List list = this.composeDataSource(refconn,sbaconn,transientVar);
HashMap result = new HashMap();
// Dates are rendered as two-digit day, two-digit month and four-digit year separated by slashes.
result.put("in_date1",bformat.formatDate(this.getIndate1(),"dd/MM/yyyy"));
result.put("in_date2",bformat.formatDate(this.getIndate2(),"dd/MM/yyyy"));
result.put("KN_DATE",bformat.formatDate(KN_DATE,"dd/MM/yyyy"));
result.put("KN_COMPANY_NAME",KN_COMPANY_NAME);
// "result" holds the record list the template iterates, and "util" supplies a DocxUtility instance
// for helper calls from the layout.
result.put("result",list);
result.put("util",new DocxUtility());
return result;
}

/**
 * Returns an empty string in place of null, otherwise the argument unchanged.
 */
public String nullToBlank(String str) { if (str==null) str=""; return str; }
/**
 * Returns BigDecimal.ZERO in place of null, otherwise the argument unchanged.
 */
public BigDecimal nullToZero(BigDecimal _num) { if (_num==null) _num=BigDecimal.ZERO; return _num; }

}
