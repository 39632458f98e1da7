/*
 * Wraps the Aspose Words document so that license setup, font folders, optional PDF encryption and
 * optional background saving happen in one place. The static block builds an embedded license XML
 * and registers it when the class initializes, unless the aspose.license system property names a
 * license file. Each constructor lets the library load the document, then applies font folders
 * from a global variable. save(String) takes encryption options from getOptions; with threading
 * on, the save goes to a ThreadSaveDocument on a single-thread executor, which calls saving so the
 * work reaches the library directly. main is a command-line converter over these paths.
 */
package com.fs.dev.report;

import com.aspose.words.SaveOutputParameters;
import com.fs.bean.util.GlobalVariable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocxDocument extends com.aspose.words.Document {

	/**
	 * Embedded license XML, filled once by the static block below and read by loadLicense only
	 * when no license file is named by system property.
	 */
	static StringBuilder licenseBuffer = new StringBuilder();
	static {
		licenseBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		licenseBuffer.append("<License>");
		licenseBuffer.append("  <Data>");
		licenseBuffer.append("    <LicensedTo>Sample Org</LicensedTo>");
		licenseBuffer.append("    <EmailTo>licensing@sample-org.example</EmailTo>");
		licenseBuffer.append("    <LicenseType>Developer OEM</LicenseType>");
		licenseBuffer.append("    <LicenseNote>Limited to 1 developer, unlimited physical locations</LicenseNote>");
		licenseBuffer.append("    <OrderID>YOUR_ORDER_ID</OrderID>");
		licenseBuffer.append("    <UserID>YOUR_USER_ID</UserID>");
		licenseBuffer.append("    <OEM>This is a redistributable license</OEM>");
		licenseBuffer.append("    <Products>");
		licenseBuffer.append("      <Product>Aspose.Words for Java</Product>");
		licenseBuffer.append("    </Products>");
		licenseBuffer.append("    <EditionType>Enterprise</EditionType>");
		licenseBuffer.append("    <SerialNumber>YOUR_SERIAL_NUMBER</SerialNumber>");
		licenseBuffer.append("    <SubscriptionExpiry>20151223</SubscriptionExpiry>");
		licenseBuffer.append("    <LicenseVersion>3.0</LicenseVersion>");
		licenseBuffer.append("    <LicenseInstructions>http://www.aspose.com/corporate/purchase/license-instructions.aspx</LicenseInstructions>");
		licenseBuffer.append("  </Data>");
		licenseBuffer.append("  <Signature>YOUR_LICENSE_SIGNATURE</Signature>");
		licenseBuffer.append("</License>");
		// Must come after the appends, because loadLicense reads the buffer; being in the static
		// block, it runs once when the class initializes, before any constructor of this class.
		loadLicense();
	}

	/* Saves the document on a separate thread. */
	public class ThreadSaveDocument extends Thread {
		
		/**
		 * Options handed to the worker; when null, run calls saving(fileName), which falls back to
		 * getOptions.
		 */
		private com.aspose.words.SaveOptions saveOptions = null;
		private DocxDocument document = null;
		private String fileName = null;
		/**
		 * Written by run on the executor thread and read by the caller only after the executor has
		 * terminated.
		 */
		private SaveOutputParameters output = null;
		/**
		 * Holds whatever the library threw, so the calling thread can rethrow it instead of losing
		 * it on the worker.
		 */
		private Exception error = null;
		
		public ThreadSaveDocument(DocxDocument doc, String fileName, com.aspose.words.SaveOptions saveOptions) {
			super("ThreadSaveDocument");
			this.document = doc;
			this.fileName = fileName;
			this.saveOptions = saveOptions;
		}
		
		/**
		 * Stays null until run finishes, and also stays null if the save threw; the exception is
		 * then kept for save to throw.
		 */
		public SaveOutputParameters getOutput() {
			return this.output;
		}
		
		/**
		 * Calls saving rather than save because save would see the threading flag again and hand
		 * the work to yet another worker; saving goes straight to the library. Exceptions are
		 * caught so the timing line is still printed.
		 */
		public void run() {						
			long ts1 = System.currentTimeMillis();				
			try {
				System.out.println("thread saving : " + fileName);				
				Thread.yield();
				if ( saveOptions != null ) {
					this.output = document.saving(this.fileName,saveOptions);
				} else {
					this.output = document.saving(this.fileName);
				}				
			} catch(Exception ex) {
				this.error = ex;
			}			
			long ts2 = System.currentTimeMillis();
			System.out.println("thread end : " + fileName + " (" + (ts2-ts1) + " ms)");
		}		
	}
	
	/**
	 * Only getOptions reads the passwords; with a null or blank user password no encryption is
	 * applied and the owner password is ignored.
	 */
	private String userPassword = null;
	private String ownerPassword = null;
	/**
	 * When true, both save overloads taking a file name block while a worker does the save; the
	 * stream overload is never threaded.
	 */
	private boolean threading = false;
	
	/**
	 * The library reads the document from the stream first; initialize runs only after a
	 * successful load, so a load failure throws before any font setting changes.
	 */
	public DocxDocument(InputStream input) throws Exception {
		super(input);
		this.initialize();
	}
	
	public DocxDocument(String filename) throws Exception {
		super(filename);
		this.initialize();
	}
	
	/**
	 * Any failure is only printed, so class initialization never fails over the license. A path in
	 * aspose.license replaces the embedded XML entirely; the embedded XML is turned into bytes
	 * with the platform default charset.
	 */
	public static void loadLicense() {
		try {
			
			com.aspose.words.License lic = new com.aspose.words.License();			
			String licenseFile = System.getProperty("aspose.license");
			
	    	if ( licenseFile != null ) {
	    		lic.setLicense(licenseFile);	    					    	
		    } else {
				ByteArrayInputStream bis=new ByteArrayInputStream(licenseBuffer.toString().getBytes());
			lic.setLicense(bis);	    		  
		    }	    
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each flag reads the argument after it without skipping it, and a flag given as the last
	 * argument has no value to read. Example: "-in a.docx -out a.pdf -thread" leaves threading
	 * true, while "-thread yes" sets it false, since Boolean.valueOf accepts only "true" in any
	 * case.
	 */
	public static void main(String[] args) {	
		if ( args.length > 0 ) {
			
			System.out.println("total memory = " + Runtime.getRuntime().totalMemory());
			System.out.println("free memory = " + Runtime.getRuntime().freeMemory());
			
			try {
				String password = null;
				// Used as the owner password whenever -pwd is given but -own is not.
				String ownerpassword = "OWNER_PASSWORD";			
				String infile = null;
				String outfile = null;
				boolean threading = false;
				
				if ( args.length > 0 ) {
					int isz=args.length;
					for(int i=0;i<isz;i++) {
						String para = args[i];
						if ( para.equalsIgnoreCase("-in") ) {
							if ( args.length > i+1 )
								infile = args[i+1];
						} else if ( para.equalsIgnoreCase("-out") ) {
							if ( args.length > i+1 )
								outfile = args[i+1];
						} else if ( para.equalsIgnoreCase("-pwd") ) {
							if ( args.length > i+1 )
								password = args[i+1];
						} else if ( para.equalsIgnoreCase("-own") ) {
							if ( args.length > i+1 )
								ownerpassword = args[i+1];
						} else if ( para.equalsIgnoreCase("-thread") ) {
							threading = true;
							if ( args.length > i+1 )
								threading = Boolean.valueOf(args[i+1]);
						}
					}
				}
				
				
				// Both -in and -out are required; otherwise only the usage text is printed.
				if ( infile != null && outfile != null ) {
					
					String reply = null;
					// Each pass reloads the input file, so edits made between runs show up; the
					// loop ends on "q" in any case or at end of input.
					do {
						
						long startTime = System.currentTimeMillis();
						
						DocxDocument doc;
						// The stream is closed as soon as the constructor has read it.
						try (FileInputStream fis = new FileInputStream(infile)) {
							doc = new DocxDocument(fis);
						}
						
						// Affects every doc.save call below, since each file-name overload used
						// here is overridden and checks the flag.
						doc.setThreading(threading);
							
						String filename = "";
						String ext = "";
						long st1 = System.currentTimeMillis();
						// The split uses the last dot, so "a.b.pdf" gives the base "a.b" and the
						// extension "pdf". With no dot, or a dot in first position, ext stays
						// empty and the plain save branch is used.
						int index = outfile.lastIndexOf(".");					
						if ( index > 0 ) {
							ext = outfile.substring(index+1);
							filename = outfile.substring(0,index);
						}						
						// Image formats write one file per page with a zero-based index: "out.png"
						// on a 3-page document gives out_0.png, out_1.png and out_2.png. With
						// threading on, each page gets its own worker.
						if ( "png".equalsIgnoreCase(ext) ) {
							com.aspose.words.ImageSaveOptions opt = new com.aspose.words.ImageSaveOptions(com.aspose.words.SaveFormat.PNG);
							opt.setPageCount(1);
							opt.setResolution(300);						    
							
							int isz = doc.getPageCount();
							for(int i=0;i<isz;i++) {
								opt.setPageIndex(i);
								String imgfile=filename + "_" + i + ".png";
								doc.save(imgfile,opt);
								System.out.println("saving as : " + imgfile);
							}
						} else if ( "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext) ) {
							com.aspose.words.ImageSaveOptions opt = new com.aspose.words.ImageSaveOptions(com.aspose.words.SaveFormat.JPEG);
							opt.setPageCount(1);
							opt.setJpegQuality(100);
							int isz = doc.getPageCount();
							for(int i=0;i<isz;i++) {
								opt.setPageIndex(i);
								String imgfile=filename + "_" + i + ".jpg";
								doc.save(imgfile,opt);
								System.out.println("saving as : " + imgfile);
							}
						} else if ( "pdf".equalsIgnoreCase(ext) ) {
							// Encryption here is built from the command-line passwords, not from
							// getOptions, because main never sets the document's passwords; a
							// blank -pwd means no encryption.
							com.aspose.words.PdfSaveOptions opt = new com.aspose.words.PdfSaveOptions();							
							if ( password != null && password.trim().length()>0 ) {
								com.aspose.words.PdfEncryptionDetails encryptionDetails = new com.aspose.words.PdfEncryptionDetails(password, ownerpassword, 1);
			            		encryptionDetails.setPermissions(65535);
			            		opt.setEncryptionDetails(encryptionDetails);			            		
							}							
							doc.save(outfile,opt);
							System.out.println("saving as : " + outfile);
							
						} else {
							// Reaches save(String), where getOptions returns null because no user
							// password was set, so the library picks the format from the file
							// name.
							doc.save(outfile);
							System.out.println("saving as : " + outfile);
						}
						long st2 = System.currentTimeMillis();
						System.out.println("saving time : " + (st2-st1) + " msecs.");
						
						System.out.println("total memory = " + Runtime.getRuntime().totalMemory());
						System.out.println("free memory = " + Runtime.getRuntime().freeMemory());
					    System.out.println("generate response " + (System.currentTimeMillis()-startTime) + " ms.");
					    
					    BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));
					    System.out.print("Press ENTER to continue , q - quite ... ");
					    reply = rd.readLine();
					    
						
					} while( reply != null && !"Q".equalsIgnoreCase(reply) );
					
					
				} else {
					usage();
				}
			} catch(Throwable ex) {
				ex.printStackTrace();			
			}			
		} else {
			usage();
		}
		
	}
	
	public static void usage() {
		System.out.println("USAGE : " + DocxDocument.class);
		System.out.println("\t-in ?.docx");
		System.out.println("\t-out ?.pdf");
		System.out.println("\t-pwd [password]");
		System.out.println("\t-own [ownerpassword]");
		System.out.println("\t-thread true/false");
	}
	
	
	private void initialize() {
		// A comma-separated list of font folders; parts are not trimmed, so "fontsA, fontsB"
		// passes " fontsB" with its leading space. A null or empty value leaves the font settings
		// unchanged.
		Object fonts = GlobalVariable.getVariable("XDOCFONT_FOLDER");
		if ( fonts != null && fonts.toString().length()>0 ) {
			String[] fontdirs = fonts.toString().split(",");
    		// Called on the class, not on this document, so the setting is not tied to this
    		// instance.
    		com.aspose.words.FontSettings.setFontsFolders(fontdirs, true);
		}		
	}
	
	/**
	 * Returns null unless the user password is non-blank; callers take null to mean a plain save.
	 * A non-null result is always PDF options, whatever the target file name.
	 */
	public com.aspose.words.SaveOptions getOptions() {
		com.aspose.words.PdfSaveOptions opt = null;
		if ( getUserPassword() != null && getUserPassword().trim().length()>0 ) {
			
			opt = new com.aspose.words.PdfSaveOptions();
			
			com.aspose.words.PdfEncryptionDetails encryptionDetails =
					new com.aspose.words.PdfEncryptionDetails(getUserPassword(), getOwnerPassword(), 1);
	
    		encryptionDetails.setPermissions(65535);
    		opt.setEncryptionDetails(encryptionDetails);
		}
		return opt;
	}

	public String getOwnerPassword() {
		return ownerPassword;
	}

	public String getUserPassword() {
		return userPassword;
	}
		
	public boolean isThreading() {
		return threading;
	}
	
	/**
	 * Passes straight to the library; writing to a stream ignores both the threading flag and the
	 * stored passwords.
	 */
	public SaveOutputParameters save(OutputStream stream, com.aspose.words.SaveOptions saveOptions) throws Exception {
		return super.save(stream, saveOptions);
	}
	
	/**
	 * Options come from the stored passwords. When threading, the caller waits until the worker is
	 * done, then returns its output or rethrows its error, so the call is synchronous either way.
	 */
	public SaveOutputParameters save(String fileName) throws Exception {
		com.aspose.words.SaveOptions opt = this.getOptions();		
		if ( this.isThreading() ) {
			ThreadSaveDocument t = new ThreadSaveDocument(this,fileName,opt);
			t.setPriority(Thread.MIN_PRIORITY);
	        ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(t);			
            executor.shutdown();					
			// Spins until the worker's run has returned; the executor was shut down first, so it
			// terminates right after that single task.
			while(!executor.isTerminated()) {
			}
			// Any exception raised on the worker is thrown here to the caller.
			if ( t.error != null ) throw t.error;
			return t.getOutput();						
		} else {
			if ( opt != null ) {
				return super.save(fileName,opt);
			} else {
				return super.save(fileName);
			}
		}
	}
	
	/**
	 * Same as save(String) but with caller-given options; a null saveOptions on the threaded path
	 * falls back to getOptions inside saving, while the direct path passes null on to the library.
	 */
	public SaveOutputParameters save(String fileName, com.aspose.words.SaveOptions saveOptions) throws Exception {
		if ( this.isThreading() ) {
			ThreadSaveDocument t = new ThreadSaveDocument(this,fileName,saveOptions);
			t.setPriority(Thread.MIN_PRIORITY);
            ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(t);			
            executor.shutdown();					
			while(!executor.isTerminated()) {
			}
			if ( t.error != null ) throw t.error;
			return t.getOutput();						
		} else {
			return super.save(fileName, saveOptions);
		}
	}
	
	/**
	 * Used by the worker thread: calls the library's save directly so the threading flag is not
	 * consulted again.
	 */
	public SaveOutputParameters saving(String fileName) throws Exception {
		com.aspose.words.SaveOptions opt = this.getOptions();
		if ( opt != null ) {
			return super.save(fileName,opt);
		} else {
			return super.save(fileName);
		}				
	}
	
	public SaveOutputParameters saving(String fileName, com.aspose.words.SaveOptions saveOptions) throws Exception {
		return super.save(fileName, saveOptions);
	}
	
	public void setOwnerPassword(String ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

	public void setThreading(boolean threading) {
		this.threading = threading;
	}
	
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	
}
