/*
 * Encrypts PDF output with AES-128, using a per-report user password and an owner password that
 * defaults to the class constant unless the setter replaces it.
 */
package com.fs.dev.report;

import com.lowagie.text.pdf.PdfWriter;

import fr.opensagres.xdocreport.itext.extension.IPdfWriterConfiguration;

public class PDFConfigure implements IPdfWriterConfiguration {
   public static final String OWNER_PASSWORD = "OWNER_PASSWORD_PLACEHOLDER";
   
   /**
    * Stays null until set, and both passwords must be set before configure runs.
    */
   private String userPassword = null;
   private String ownerPassword = OWNER_PASSWORD; 
   
   public void configure(PdfWriter writer) {
      try { 
         // permission flags and encryption type
         writer.setEncryption(getUserPassword().getBytes(), getOwnerPassword().getBytes(), 3868, PdfWriter.ENCRYPTION_AES_128); 
      } 
      catch (Exception ex) {
    	  // Encryption errors are printed and not rethrown, so they never reach the writer's
    	  // caller.
    	  ex.printStackTrace();
      } 
   }
   
   public String getOwnerPassword() {
	   return this.ownerPassword;
   }
   
   public String getUserPassword() {
	   return this.userPassword;
   }
   
   public void setOwnerPassword(String ownerPassword) {
	   this.ownerPassword = ownerPassword;
   }
   
   public void setUserPassword(String userPassword) {
	   this.userPassword = userPassword;
   }
}
