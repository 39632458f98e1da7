/*
 * Runs a report from the command line on top of IXReport and opens the resulting documents on the
 * desktop. main first redirects standard output and error to a log file chosen from the arguments,
 * then builds a report whose type is set to pdf and hands the same arguments to runApplication.
 * readArguments adds the -autoshow flag to those the parent parses. showDocuments opens the merged
 * file if it exists, otherwise each existing output file.
 */
package com.fs.dev.report;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DocxReport extends IXReport {
	
	/**
	 * Defaults to true; only -autoshow followed by a value other than "true" turns it off.
	 */
	private boolean autoShow = true;
    
	public DocxReport() {
		this("DocxReport");
	}

	public DocxReport(String id) {
		super(id);
		this.initialize();
	}

	public static void main(String[] args) {
		try {

			if ( args.length > 0 ) {
				// redirect all logging messages to the output file					
				DocxReport.startLog(args);
				
				DocxReport report = new DocxReport();
				report.setConnectionPool(false);
				report.runApplication(args);
					
			} else {
				usage(DocxReport.class);
				usageXInfo();				
				usageIInfo();
				usageDocInfo();
			}
			
		} catch(Throwable ex) {
			ex.printStackTrace(System.err);	
			// For database errors the vendor error code follows the trace, on the same possibly
			// redirected error stream.
			if ( ex instanceof SQLException ) {
				System.err.println("ERROR CODE : " + ((SQLException)ex).getErrorCode());
			}
		} 

	}
	
	public static void usageDocInfo() {
		System.out.println("\t-autoshow\tauto open the documents file (true/false)");
		System.out.println("\t-logging\tsave process into log file (true/false)");
		System.out.println("\t-logfile\tsave process into specify log file name");		
	}
	
	
	private void initialize() {
		setType("pdf");		
	}

	public boolean isAutoShow() {
		return autoShow;
	}
		
	/**
	 * The parent parses its flags first; a null array returns before either parses anything.
	 */
	public void readArguments(String[] args) throws Exception {

		if ( args == null )
			return;
				
  	  	super.readArguments(args);
		
	  	int isz=args.length;
		for(int i=0;i<isz;i++) {
			String para = args[i];
			if ( para.equalsIgnoreCase("-autoshow") ) {
				if ( args.length > i+1 )					
				setAutoShow(Boolean.valueOf(args[i+1]));
			}
		}
		
	}
			
	public void runApplication(String[] args) throws Exception {

		// MXReport.runApplication already opens the documents through this class's isAutoShow
		// and showDocuments, so they are not opened a second time here.
		super.runApplication(args);
		
	}


	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	/**
	 * Desktop.getDesktop throws when the desktop is not supported, for example on a headless
	 * machine. An existing merged file wins and the method returns at once, so the separate output
	 * files are not opened too; blank or missing names are skipped.
	 */
	public void showDocuments() throws Exception {
		
		Desktop desktop = Desktop.getDesktop();						
			
		if ( getMergedFile() != null && getMergedFile().trim().length()>0 ) {
			File file = new File(getMergedFile());
			if ( file.exists() ) {
				desktop.open(file);
				return;
			}			
		}		
		List<String> fileLists = getOutputFiles();
	    for(String fileName : fileLists) {
	    	if ( fileName != null && fileName.trim().length() > 0 ) {
	    		File file = new File(fileName);
	    		if ( file.exists() ) {
	    			desktop.open(file);
	    		}
	    	}				
	    }		

	}
	
	/**
	 * Logging is on unless -logging is followed by something other than "true", so a run with no
	 * logging flags still writes to a log file. A failure to open the log is printed and output
	 * stays on the console.
	 */
	public static void startLog(String[] args) {
		
		boolean logging = true;
		String logfile = null;
		
		int isz=args.length;
		for(int i=0;i<isz;i++) {
			String para = args[i];
			if ( para.equalsIgnoreCase("-logging") ) {
				if ( args.length > i+1 )					
					logging = Boolean.valueOf(args[i+1]);
			} else if ( para.equalsIgnoreCase("-logfile") ) {
				if ( args.length > i+1 )					
					logfile = args[i+1];
			}
		}		
		
		if ( logging ) {
			try {
				startLog(logfile);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
    /**
     * The name is resolved inside a DocxReport folder under the user's home, so "-logfile run.log"
     * writes that folder's run.log; without a name the file is DocxReport_ plus a yyyyMMdd_HHmmss
     * timestamp and .log. Append mode adds to an existing file of the same name.
     */
    public static void startLog(String logfilename) throws Exception {
    	
        String USER_DIRECTORY = "DocxReport";
        String USER_HOME = System.getProperties().getProperty("user.home") + File.separator + USER_DIRECTORY;
        
        File file = new File(USER_HOME);
        if ( !file.exists() ) {
        	file.mkdirs();
        }
        		
        if ( logfilename != null && logfilename.trim().length()>0 ) {
        	logfilename = USER_HOME + File.separator + logfilename;
        } else {        	
        	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");        	
        	logfilename = USER_HOME + File.separator + USER_DIRECTORY + "_" + format.format(new Date()) + ".log";
        }
                                    
        FileOutputStream fileoutput = new FileOutputStream(logfilename, true); 
        PrintStream ps = new PrintStream(fileoutput); 
        // From here on standard output and standard error both go to the same log file.
        System.setOut(ps);
        System.setErr(ps);
        
    }	
	
}
