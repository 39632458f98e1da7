/*
 * Produces one output document per data record by running the inherited export once per record,
 * then keeps the list of files it produced. The processExport that takes only connections picks
 * the record source in this order: a set ResultSet, a set data bean, or the "datasource" entry in
 * transientVar. That entry may be a ResultSet, a BeanData, or a map whose tag entry is a list;
 * failing those it tries a configured query, then a provider bean. Each per-record path builds a
 * file name from the doc file plus a key or a counter, puts the record under "datasource" and
 * calls the superclass export. The produced files go into outFileList, are joined into the output
 * file string, and can be opened on the desktop after a command-line run.
 */
package com.fs.dev.report;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.dom.XMLExtractor;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXReport extends JXReport {
   /**
    * Set by the -autoshow argument; when true, runApplication opens every produced file once the
    * run finishes.
    */
   private boolean autoShow = false; 
   /**
    * Shared by all the per-record export paths: each clears it first and appends the superclass
    * output file after each record, so it holds only the files of the most recent export.
    */
   private List<String> outFileList = new ArrayList<String>();
   
   public MXReport() {
      // Uses "MXReport" as the report id.
      this("MXReport");
   }
   
   public MXReport(String id) {
      super(id);
      // Sets the default type to pdf and turns on the default connection before any arguments are
      // read, so a -type style argument read later can still override the type.
      initialize();
   }
   
   public static void main(String[] args) {
      try {         
         if (args.length > 0) {
        	// Runs before the report object is built, so with -logging true everything written to
        	// System.out and System.err afterwards goes to the log file.
        	MXReport.startLog(args); // using log or not
            MXReport mxReport = new MXReport();
            mxReport.setConnectionPool(false);
            mxReport.runApplication(args);
         }
         else {
            // With no arguments, prints the inherited usage sections followed by this class's own
            // options.
            usage(MXReport.class);
            usageXInfo();
            usageJInfo();
            usageDocInfo();
         }
      }
      catch(Throwable ex) {
         ex.printStackTrace(System.err);
         // For database failures the vendor error code is printed as well, since the stack trace
         // alone does not show it.
         if (ex instanceof SQLException) {
            System.err.println("ERROR CODE : " + ((SQLException) ex).getErrorCode());
         }
      } 
   }
   
   /**
    * Creates the DocxReport folder under the user's home if it is missing. A non-blank name is
    * placed inside that folder; otherwise the name is DocxReport_ plus a yyyyMMdd_HHmmss timestamp
    * plus ".log".
    */
   public static void startLog(String logfilename) throws Exception {
      final String USER_DIRECTORY = "DocxReport";
      String USER_HOME = System.getProperties().getProperty("user.home") + File.separator + USER_DIRECTORY;
      File file = new File(USER_HOME);
      
      if (!file.exists()) file.mkdirs();
      if (logfilename != null && logfilename.trim().length() > 0) {
         logfilename = USER_HOME + File.separator + logfilename;
      }
      else {
         SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
         logfilename = USER_HOME + File.separator + USER_DIRECTORY + "_" + format.format(new Date()) + ".log";         
      }
      // Opens in append mode, so reusing a log name adds to the file instead of truncating it.
      FileOutputStream fileOutput = new FileOutputStream(logfilename,true);
      PrintStream printStream = new PrintStream(fileOutput);         
      // Output and errors share one stream, so they interleave in the same file in the order they
      // are written.
      System.setOut(printStream);
      System.setErr(printStream);
   }
   
   /**
    * Each flag takes the next argument as its value and is ignored when it is the last argument.
    * Boolean.valueOf gives true only for "true" in any case, and a later occurrence overrides an
    * earlier one. -logfile alone does nothing without -logging true. A failure to open the log is
    * printed and the run continues on the old streams.
    */
   public static void startLog(String[] args) {
      if (args == null) return;
      boolean isLog = false;
      String logfile = null;
      for(int i = 0; i < args.length; i++) {
         String param = args[i];
         if (param.equalsIgnoreCase("-logging")) {
            if (args.length > i+1) isLog = Boolean.valueOf(args[i+1]);
         }
         else if (param.equalsIgnoreCase("-logfile")) {
            if (args.length > i+1) logfile = args[i+1];
         }
      }
      if (isLog) {
         try {
            startLog(logfile);
         }
         catch(Exception ex) {
            ex.printStackTrace();
         }
      }
   }
   
   /**
    * Lists only the options this class adds on top of the inherited ones.
    */
   public static void usageDocInfo() {      
      System.out.println("\t-autoshow\tauto open the documents file (true/false)");   
      System.out.println("\t-logging\tsave process into log file (true/false)");   
      System.out.println("\t-logfile\tsave process into specify log file name");   
   }
   
   /**
    * An XML file takes priority over inline XML contents. Either source is parsed to getDepth()
    * levels, and its root attributes are returned. A blank or absent source gives an empty map.
    */
   private Map<String, Object> composeDataSource(Connection connection, Map transientVar) throws Exception {
      Map<String, Object> result = new HashMap<String, Object>();
      if (getXmlFile() != null) {
         Trace.info(this, "reading : " +getXmlFile());
         XMLExtractor dom = new XMLExtractor(getDepth());
         dom.setConverter(0);
         dom.loadXML(new FileInputStream(getXmlFile()));
         Trace.debug(this, dom.getRootAttributes());
         return dom.getRootAttributes();
      }
      else if (getXmlContents() != null && getXmlContents().trim().length() > 0){ 
         XMLExtractor dom = new XMLExtractor(getDepth());
         dom.setConverter(0);
         dom.loadXML(getXmlContents());
         Trace.debug(this, dom.getRootAttributes());
         return dom.getRootAttributes();
      }
      else return result;
   }
     
   private void initialize() {
      setType("pdf");
      setDefaultConnection(true);
   }
   
   /**
    * Matches the type without regard to case, so "XLS" gives ".xlsx". A null or unknown type falls
    * back to ".docx".
    */
   protected String parseExtensionFromType() {
      String type = getType();
      if (type != null) {
         if ("pdf".equalsIgnoreCase(type)) return ".pdf";
         else if ("html".equalsIgnoreCase(type)) return ".html";
         else if ("xml".equalsIgnoreCase(type)) return ".xml";
         else if ("xls".equalsIgnoreCase(type)) return ".xlsx";
         else if ("txt".equalsIgnoreCase(type)) return ".txt";
         else if ("docx".equalsIgnoreCase(type)) return ".docx";
      }
      return ".docx";
   }
   
   /**
    * Replaces the output file with the comma-joined list only when at least one non-empty name was
    * recorded; otherwise the last value set by the superclass stays.
    */
   protected void serializeToOuputFile() {
	   String outfiles = serializeOutputFiles();
	   if (outfiles != null) setOutputFile(outfiles);
   }
   
   /**
    * Returns the live list, not a copy, so clearing it here also empties what showDocuments will
    * open.
    */
   public List<String> getOutputFiles() {
	   return outFileList;
   }
   
   public boolean isAutoShow() {
	   return autoShow;
   }
   
   @Override
   public Object processDataSource(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
	  // Ignores all three connections and returns the map read from the XML file or contents.
	  Trace.debug(this, "composeDataSource connection=" + connection + ", isXmlProcess=" + isXmlProcess());
	  return composeDataSource(connection, transientVar);
   }
   
   /**
    * Writes one document per non-null child element of the bean.
    */
   public String processExport(BeanData bean, Connection privateConnection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
	   Trace.debug(this, "privateConnection=" + privateConnection + ", centerConnection=" + centerConnection + ", globalConnection=" + globalConnection);
	   String result = null;
	   // A null bean returns null before the file list is cleared or the output file is touched.
	   if (bean == null) return result;
	   
       List<String> outFileList = getOutputFiles();
       outFileList.clear();
       String layoutfile = getLayoutFile();
       String docfile = getDocFile();
       String reportName = composeReportName(getProgramid(), getUserid(), getUserBranch());
       String printPath = composePrintPath(getRealPath(), getOutPath(), reportName, getUserid(), getUserBranch());
       
       // A missing layout or doc file falls back to names derived from the real path, program id,
       // user and branch; the doc file takes the extension of the current type.
       if (layoutfile == null || layoutfile.length() <= 0) layoutfile = composeLayoutFile(getRealPath(), getProgramid());
       if (docfile == null || docfile.length() <= 0) {
    	   docfile = printPath + parseExtensionFromType();
       }
       Trace.debug(this, "layout file=" + layoutfile + ", doc file=" + docfile);
       // If either name is still empty, no record is processed and null is returned.
       if (layoutfile != null && layoutfile.length() > 0 && docfile != null && docfile.length() > 0) {
    	  java.io.File dfile = new java.io.File(docfile);
          String parent = dfile.getParent();
          String dfilename = dfile.getName();
          int index = dfilename.lastIndexOf(".");
          // lastIndexOf finds the last dot, so "out.v2.pdf" gives name "out.v2" and extension
          // "pdf"; a file name with no dot keeps its whole name and takes the type's extension.
          String docname = index < 0 ? dfilename : dfilename.substring(0, index);
          String docext = index < 0 ? parseExtensionFromType().substring(1) : dfilename.substring(index+1);
       
          // The dot position is no longer needed, so the variable is reused as a 1-based record
          // counter.
          index = 0;
          Enumeration<BeanData> elements = bean.childElements();
          while (elements.hasMoreElements()) {
        	 BeanData data = elements.nextElement();
             if (data != null) {
                // A fresh DataContent per record keeps one record's values out of the next
                // document.
                DataContent dataContent = new DataContent(this.picmap); 
                dataContent.obtain(this.imgmap);
                dataContent.setFileImagePath(getFileImagePath());
                dataContent.fetchResult(data);
                String keyname = composeKey(dataContent.getDataMap());
                // Counts only non-null children and is incremented before naming, so the first
                // such child is numbered 1.
                index++;
                // With doc file /out/rep.pdf and key "A01", key mode gives /out/A01.pdf and the
                // other mode gives /out/rep_A01.pdf. With no key, the third record gives
                // /out/rep_3.pdf. A null parent means a bare file name.
                if (keyname != null && keyname.length() > 0) {
                   // setDocFile overwrites the instance's doc file, so a later export on the same
                   // instance starts from the last record's name.
                   if (isUsingKeys()) setDocFile((parent == null ? "" : parent + java.io.File.separator) + keyname + "." + docext);
                   else setDocFile((parent == null ? "" : parent + java.io.File.separator) + docname + "_" + keyname + "." + docext);
                }
                else setDocFile((parent == null ? "" : parent + java.io.File.separator) + docname + "_" + index + "." + docext);
                // Each record gets its own password, built from its own data map.
                setUserPassword(composePasswordKey(dataContent.getDataMap())); 
                // transientVar must be non-null and writable; the entry is overwritten for every
                // record before the superclass export runs.
                transientVar.put("datasource", dataContent.getDataMap());
                // Only the last record's result is returned.
                result = super.processExport(privateConnection, centerConnection, globalConnection, transientVar);
                // Reads the output file the superclass set for this record.
                outFileList.add(this.getOutputFile());
             }
          }
       }
	   serializeToOuputFile();
	   return result;
   }
   
   public String processExport(BeanData bean, Connection privateConnection, Map transientVar) throws Exception {
      // Uses the one connection in all three connection roles.
      return processExport(bean, privateConnection, privateConnection, privateConnection, transientVar);
   }
   
   @Override
   public String processExport(Connection privateConnection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
      Trace.debug(this, "privateConnection=" + privateConnection + ", centerConnection=" + centerConnection + ", globalConnection=" + globalConnection);
      String result = null;
      
      List<String> outFileList = getOutputFiles();
      outFileList.clear();
      
      String layoutfile = getLayoutFile();
      String docfile = getDocFile();
      String reportName = composeReportName(getProgramid(), getUserid(), getUserBranch());
      String printPath = composePrintPath(getRealPath(), getOutPath(), reportName, getUserid(), getUserBranch());
      if (layoutfile == null || layoutfile.length() <= 0) layoutfile = composeLayoutFile(getRealPath(), getProgramid());
      if (docfile == null || docfile.length() <= 0) {
    	  docfile = printPath + parseExtensionFromType();
      }
      Trace.debug(this, "layout file=" + layoutfile + ", doc file=" + docfile);
      if (layoutfile != null && layoutfile.length() > 0 && docfile != null && docfile.length() > 0) {
    	  if (getResultSet() != null) {
    		  return processExport(getResultSet(), privateConnection, centerConnection, globalConnection, transientVar);
    	  }
    	  else if (getDataBean() != null) {
    		  return processExport(getDataBean(), privateConnection, centerConnection, globalConnection, transientVar);
    	  }
    	  else {
    		  // With no ResultSet or bean set, the record source comes from the "datasource" entry
    		  // placed in transientVar by the caller.
    		  Object datasource = transientVar.get("datasource");
    		  if (datasource instanceof ResultSet) return processExport((ResultSet)datasource, privateConnection, centerConnection, globalConnection, transientVar);
    		  else if (datasource instanceof BeanData) return processExport((BeanData)datasource, privateConnection, centerConnection, globalConnection, transientVar);
    		  else {
    			  // A null entry passes the cast and goes on to the query and provider checks.
    			  Map<String, Object> ds = (Map<String, Object>)datasource;
    			  if (ds != null && ds.size() > 0) {
    				  // The records are looked up under the tag, or under "root" when no tag is
    				  // set.
    				  Object list = ds.get(getTag() == null ? "root" : getTag());
    				  // A list is exported one document per map; any other value exports the whole
    				  // map once through the superclass.
    				  if (list instanceof List) return processExport((List)list, privateConnection, centerConnection, globalConnection, transientVar);
    				  else return super.processExport(privateConnection, centerConnection, globalConnection, transientVar);
    			  }
    			  else if (getQuery() != null && getQuery().length() > 0) {
    				  KnSQL knsql = new KnSQL(this);
    				  knsql.append(getQuery());
    				  // The ResultSet overload closes this result set when it finishes.
    				  ResultSet rs = knsql.executeQuery(privateConnection);
    				  return processExport(rs, privateConnection, centerConnection, globalConnection, transientVar);
    			  }
    			  else {
    				  // Used only when there is no data source and no query. A provider that is
    				  // not a BeanData exports nothing and the method returns null.
    				  Object provider = createProviderInstance();
    				  if (provider instanceof BeanData) {
    					  GlobalBean globalBean = createGlobalBean(privateConnection);
    					  BeanData bean = (BeanData)provider;
    					  bean.init(globalBean);
    					  if (getProviderParameter() != null) bean.obtain(getProviderParameter());
    					  // retrieve action code
    					  if (globalBean.parseAction() == 2554) bean.retrieve(privateConnection, centerConnection, globalConnection, transientVar);
    					  else bean.collect(privateConnection, centerConnection, globalConnection, transientVar);
    					  return processExport(bean, privateConnection, centerConnection, globalConnection, transientVar);
    				  }
    			  }
    		  }
    	  }
      }
      // Null when a file name is empty or no provider bean is available.
      return result;
   }
   
   /**
    * Writes one document per row, starting from the cursor's current position.
    */
   public String processExport(ResultSet rs, Connection privateConnection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
      Trace.debug(this, "privateConnection=" + privateConnection + ", centerConnection=" + centerConnection + ", globalConnection=" + globalConnection);
      String result = null;
      // A null result set returns null without clearing the list or touching the output file.
      if (rs == null) return result;
      
      List<String> outFileList = getOutputFiles();
      outFileList.clear();
      
      String layoutfile = getLayoutFile();
      String docfile = getDocFile();
      String reportName = composeReportName(getProgramid(), getUserid(), getUserBranch());
      String printPath = composePrintPath(getRealPath(), getOutPath(), reportName, getUserid(), getUserBranch());
      
      if (layoutfile == null || layoutfile.length() <= 0) layoutfile = composeLayoutFile(getRealPath(), getProgramid());
      if (docfile == null || docfile.length() <= 0) {
    	  docfile = printPath + parseExtensionFromType();
      }
      Trace.debug(this, "layout file=" + layoutfile + ", doc file=" + docfile);
      if (layoutfile != null && layoutfile.length() > 0 && docfile != null && docfile.length() > 0) {
          File dfile = new File(docfile);
          String parent = dfile.getParent();
          String dfilename = dfile.getName();
          int index = dfilename.lastIndexOf(".");
          String docname = index < 0 ? dfilename : dfilename.substring(0, index);
          String docext = index < 0 ? parseExtensionFromType().substring(1) : dfilename.substring(index+1);
          
          index = 0;
          try {
             while (rs.next()) {
                // Counts every row, so with no key the file names are numbered by row position.
                index++;
                DataContent dataContent = new DataContent(this.picmap); 
                dataContent.obtain(this.imgmap);
                dataContent.setFileImagePath(getFileImagePath());
                // Reads the current row into the record's data map.
                dataContent.fetchResult(rs);
                String keyname = composeKey(dataContent.getDataMap());
                if (keyname != null && keyname.length() > 0) {
                   if (isUsingKeys()) setDocFile((parent == null ? "" : parent + java.io.File.separator) + keyname + "." + docext);
                   else setDocFile((parent == null ? "" : parent + java.io.File.separator) + docname + "_" + keyname + "." + docext);
                }
                else setDocFile((parent == null ? "" : parent + java.io.File.separator) + docname + "_" + index + "." + docext);
             
                setUserPassword(composePasswordKey(dataContent.getDataMap())); 
                transientVar.put("datasource", dataContent.getDataMap());
                result = super.processExport(privateConnection, centerConnection, globalConnection, transientVar);
                outFileList.add(this.getOutputFile());
             }
          } finally {
             // The result set is closed even when a record's export throws.
             rs.close();
          }
       }
      
      serializeToOuputFile();
      return result;
   }
   
   public String processExport(ResultSet rs, Connection privateConnection, Map transientVar) throws Exception {
      // Uses the one connection in all three connection roles.
      return processExport(rs, privateConnection, privateConnection, privateConnection, transientVar);
   }
   
   /**
    * Writes one document per Map item in the list.
    */
   public String processExport(List dblist, Connection privateConnection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
      Trace.debug(this, "privateConnection=" + privateConnection + ", centerConnection=" + centerConnection + ", globalConnection=" + globalConnection);
      String result = null;
      if (dblist == null) return result;
      
      List<String> outFileList = getOutputFiles();
      outFileList.clear();
      
      String layoutfile = getLayoutFile();
      String docfile = getDocFile();
      String reportName = composeReportName(getProgramid(), getUserid(), getUserBranch());
      String printPath = composePrintPath(getRealPath(), getOutPath(), reportName, getUserid(), getUserBranch());
      
      if (layoutfile == null || layoutfile.length() <= 0) layoutfile = composeLayoutFile(getRealPath(), getProgramid());
      if (docfile == null || docfile.length() <= 0) {
    	  docfile = printPath + parseExtensionFromType();
      }
      Trace.debug(this, "layout file=" + layoutfile + ", doc file=" + docfile);
      if (layoutfile != null && layoutfile.length() > 0 && docfile != null && docfile.length() > 0) {
    	  File dfile = new File(docfile);
          String parent = dfile.getParent();
          String dfilename = dfile.getName();
          int index = dfilename.lastIndexOf(".");
          String docname = index < 0 ? dfilename : dfilename.substring(0, index);
          String docext = index < 0 ? parseExtensionFromType().substring(1) : dfilename.substring(index+1);

         index = 0;
         
         int size = dblist.size();
         for (int i = 0; i < size; i++) {
            Object data = dblist.get(i);
            // Items that are not maps are skipped and do not advance the counter, so numbering
            // follows map items only.
            if (data instanceof Map) {
               index++;
               String keyname = composeKey((Map)data);
               if (keyname != null && keyname.length() > 0) {
                  if (isUsingKeys()) setDocFile((parent == null ? "" : parent + java.io.File.separator) + keyname + "." + docext);
                  else setDocFile((parent == null ? "" : parent + java.io.File.separator) + docname + "_" + keyname + "." + docext);
               }
               else setDocFile((parent == null ? "" : parent + java.io.File.separator) + docname + "_" + index + "." + docext);
               setUserPassword(composePasswordKey((Map)data)); 
               // The map itself becomes the data source; no DataContent is built on this path.
               transientVar.put("datasource", data);
               result = super.processExport(privateConnection, centerConnection, globalConnection, transientVar);
               outFileList.add(this.getOutputFile());
            }
         }
         // As on the ResultSet and BeanData paths, the output file becomes the list of all files.
         serializeToOuputFile();
         return result;
      }
      return result;
   }
   
   public String processExport(List dblist, Connection privateConnection, Map transientVar) throws Exception {
      // Uses the one connection in all three connection roles.
      return processExport(dblist, privateConnection, privateConnection, privateConnection, transientVar);
   }
   
   @Override
   public void readArguments(String[] args) throws Exception {
      // A null array skips the inherited argument parsing as well.
      if (args == null) return;
      
      super.readArguments(args);
      int size = args.length;
      for (int i=0; i<size; i++) {
         String param = args[i];  
         if (param.equalsIgnoreCase("-autoshow")) {
            // Reads -autoshow after the inherited options; a value other than "true" turns it off.
            if (args.length > i+1) setAutoShow(Boolean.valueOf(args[i+1]));
         }
      }
   }
   
   @Override
   public void runApplication(String[] args) throws Exception {
      // Documents are opened only after the whole inherited run has returned.
      super.runApplication(args);
      if (isAutoShow()) {
    	  showDocuments();
      }
   }
   
   /**
    * Skips null and empty names and joins the rest with commas and no spaces, so ["a.pdf", "",
    * "b.pdf"] gives "a.pdf,b.pdf". Null is returned when nothing remains.
    */
   public String serializeOutputFiles() {
	   List<String> outfiles = getOutputFiles(); 
	   if (outfiles != null && outfiles.size() > 0) {
	      StringBuilder sb = new StringBuilder();
	      for (String file : outfiles) {
	    	 if (file == null || file.length() <= 0) continue;
	         if (sb.length() > 0) sb.append(",");
	         sb.append(file);
	      }
	      if (sb.length() > 0) return sb.toString();
	      else return null;
	   }
	   else return null;
   }
   
   public void setAutoShow(boolean autoShow) {
	   this.autoShow = autoShow;
   }
   
   public void showDocuments() throws Exception {
	   // Desktop.getDesktop throws when the platform has no desktop support, so this needs a
	   // graphical session.
	   Desktop desktop = Desktop.getDesktop();
	   List<String> fileLists = getOutputFiles();
	   for (String filename : fileLists) {
		   // Blank names and files that no longer exist are skipped without error.
		   if (filename == null || filename.trim().length() <= 0) continue;
		   File file = new File(filename);
		   // open hands the file to the application registered for its type.
		   if (file.exists()) desktop.open(file);
	   }
   }
}
