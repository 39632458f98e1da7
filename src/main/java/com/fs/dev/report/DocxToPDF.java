/*
 * Converts a DOCX document to PDF through the Apache POI XWPF converter, with optional password
 * protection and a custom font provider. An instance holds one input stream; each save reads that
 * stream into an XWPFDocument and writes the PDF to a stream or file. getOptions turns a non-blank
 * user password into PdfOptions carrying a PDFConfigure, and a set font file is added as an
 * XFontProvider just before conversion. main is a command-line loop doing the same from -in and
 * -out paths.
 */
package com.fs.dev.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.poi.xwpf.converter.pdf.PdfConverter;
import org.apache.poi.xwpf.converter.pdf.PdfOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class DocxToPDF {

	private String userPassword = null;
	private String ownerPassword = null;
	private String fontfile = null;

	/**
	 * Read by save each time it runs; nothing here resets or reopens it.
	 */
	private InputStream input;

		public DocxToPDF(InputStream input) {
			this.input = input;
		}
	
		public static void main(String[] args) {
			System.out.println("Default locale is " + Locale.getDefault());

			long total 	= Runtime.getRuntime().totalMemory();		
			long free 	= Runtime.getRuntime().freeMemory();
			long usage	= total - free;
			System.out.println("total memory = " + total + ", free = " + free + ", usage = " + usage);		

			String locale = null;
			String infile = null;
			String outfile = null;
			String fontfile = null;
			String password = null;
			String ownerpassword = "OWNER_PASSWORD";
			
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
					} else if ( para.equalsIgnoreCase("-locale") ) {
						if ( args.length > i+1 )
							locale = args[i+1];
					}
				}
			}
			
			// -locale is matched against country codes, not full locale names: "-locale US" makes
			// the first available locale whose country is US the default, and no match leaves the
			// default unchanged.
			if ( locale != null && locale.trim().length() > 0 ) {
				Locale[] locales = Locale.getAvailableLocales();
				for (int i = 0; i < locales.length; i++) {
					if (locale.equals(locales[i].getCountry())) {
						Locale.setDefault(locales[i]);
						break;
					}
				}
			}
						
			try {
				if ( infile != null && outfile != null ) {

					String reply = null;
					
					// Each pass reopens the input and overwrites the output file, so the PDF can
					// be regenerated after the source changes; "q" in any case or end of input
					// stops.
					do {

						long startTime = System.currentTimeMillis();

						System.out.println("starting convert ... " + infile);														

						FileInputStream fis = new FileInputStream(infile);
						File outFile = new File(outfile);
						OutputStream out = new FileOutputStream(outFile);
						
						PdfOptions pdfOptions = PdfOptions.create();													
						// Encryption is set up only for a non-blank password, with the owner
						// password defaulting to the value set above.
						if ( password != null && password.trim().length() > 0 ) {
							PDFConfigure config = new PDFConfigure();
							config.setUserPassword(password);
							config.setOwnerPassword(ownerpassword);
							pdfOptions.setConfiguration(config);
						}
						if ( fontfile != null && fontfile.trim().length() > 0 ) {							
							pdfOptions.fontProvider(new XFontProvider(fontfile));
						}
						
						System.out.println("convert as : " + outfile);
						long st1 = System.currentTimeMillis();

						XWPFDocument document = new XWPFDocument(fis);								
						PdfConverter.getInstance().convert(document, out, pdfOptions);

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
					System.out.println("USAGE : " + DocxToPDF.class + " ?.docx ?.pdf [password] [font-file]" + " [locale]");
				}
			} catch(Exception ex) {			
				ex.printStackTrace();
			}	
		}

		public String getFontFile() {
			return fontfile;
		}
		
		/**
		 * Returns null when the user password is null or blank; save then falls back to default
		 * options.
		 */
		public PdfOptions getOptions() {
			PdfOptions pdfOptions = null;
			if ( getUserPassword() != null && getUserPassword().trim().length() > 0 ) {
				pdfOptions = PdfOptions.create();
				PDFConfigure config = new PDFConfigure();
				config.setUserPassword(getUserPassword());
				config.setOwnerPassword(getOwnerPassword());
				pdfOptions.setConfiguration(config);
			}
			return pdfOptions;
		}

		public String getOwnerPassword() {
			return ownerPassword;
		}

		public String getUserPassword() {
			return userPassword;
		}

		public void save(OutputStream output) throws Exception {
			save(output,getOptions());
		}
		
		/**
		 * With a null input nothing is converted and nothing is written. The font provider is set
		 * on the options object passed in, so a caller's PdfOptions is changed by this call.
		 */
		public void save(OutputStream output, PdfOptions options) throws Exception {
			
			if ( input == null )
				return;
			
			XWPFDocument document = new XWPFDocument(input);								
			
			if ( options == null )
				options = PdfOptions.create();			
			if ( getFontFile() != null && getFontFile().trim().length() > 0 ) {							
				options.fontProvider(new XFontProvider(getFontFile()));
			}
			
			PdfConverter.getInstance().convert(document, output, options);			
			
		}
		
		/**
		 * The file is created before conversion and closed by try-with-resources even if
		 * conversion throws; with a null input it is left empty.
		 */
		public void save(String filename) throws Exception {
			try (OutputStream out = new FileOutputStream(filename)) {
				save(out);
			}
		}
				
		public void save(String filename, PdfOptions options) throws Exception {
			try (OutputStream out = new FileOutputStream(filename)) {
				save(out,options);
			}
		}
		
		public void setFontFile(String fontfile) {
			this.fontfile = fontfile;
		}

		public void setOwnerPassword(String ownerPassword) {
			this.ownerPassword = ownerPassword;
		}
		
		public void setUserPassword(String userPassword) {
			this.userPassword = userPassword;
		}
		
}
