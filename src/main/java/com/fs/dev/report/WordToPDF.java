/*
 * Converts a Word document to PDF with the Qoppa office classes, either through an instance that
 * wraps an input stream or from the command line through main. An instance gets its stream in the
 * constructor and can be given a fallback font path and passwords through the setters. One of the
 * save overloads then writes it out. The overloads without settings call getOptions, which builds
 * encryption settings only for a non-blank user password, so otherwise the PDF is saved plain.
 * Both paths embed fonts.
 */
package com.fs.dev.report;

import com.qoppa.office.PDFSecuritySettings;
import com.qoppa.office.WordConvertOptions;
import com.qoppa.office.WordDocument;
import com.qoppa.pdf.permissions.PasswordPermissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class WordToPDF {
     
          /**
           * Read by save when the WordDocument is built; the class never closes it and closes only
           * the output stream.
           */
          private InputStream input;
          private String userPassword = null;
          private String ownerPassword = null;
          /**
           * Passed to the convert options as the fallback font path only when not null.
           */
          private String fontfile = null;
     
          public WordToPDF(InputStream input) {
               this.input = input;
               init();
          }
     
          /**
           * Flags -in, -out, -pwd, -own and -ff are matched ignoring case, and each takes the next
           * argument. A flag given last has no value and is ignored, and a repeated flag keeps its
           * last value. Example: -in a.docx -out a.pdf -pwd x converts a.docx to an encrypted
           * a.pdf.
           */
          public static void main(String[] args) {
               try {
     
                    System.out.println("total memory = " + Runtime.getRuntime().totalMemory());
                    System.out.println("free memory = " + Runtime.getRuntime().freeMemory());
     
                    String password = null;
                    // Owner password used with -pwd when -own is absent; without a non-blank -pwd
                    // it has no effect.
                    String ownerpassword = "<owner-password>";
     
                    String infile = null;
                    String outfile = null;
                    String fontpath = null;
                    String para = null;
     
                    if (args.length > 0) {
                         int isz = args.length;
                         // Every argument is examined, values included, so a value spelled like a
                         // flag is also read as one.
                         for (int i=0; i<isz; i++) {
     
                              para = args[i];
                              if (para.equalsIgnoreCase("-in")) {
                                   if (args.length > i + 1) {
                                        infile = args[i + 1];
                                   }
                              } else if (para.equalsIgnoreCase("-out")) {
                                   if (args.length > i + 1) {
                                        outfile = args[i + 1];
                                   }
                              } else if (para.equalsIgnoreCase("-pwd")) {
                                   if (args.length > i + 1) {
                                        password = args[i + 1];
                                   }
                              } else if (para.equalsIgnoreCase("-own")) {
                                   if (args.length > i + 1) {
                                        ownerpassword = args[i + 1];
                                   }
                              } else if (para.equalsIgnoreCase("-ff")) {
                                   if (args.length > i + 1) {
                                        fontpath = args[i + 1];
                                   }
                              }
                         }
                    }
     
                    // Without both -in and -out nothing is converted and main returns without a
                    // message.
                    if (infile != null & outfile != null) {
     
                         String reply = null;
     
                         // Repeats the same conversion until the reply is q or Q, so the timing
                         // and memory figures can be compared across runs; end of input gives a
                         // null reply, which stops too.
                         do {
     
                              // startTime covers loading and saving; st1 and st2 below time only
                              // the save.
                              long startTime = System.currentTimeMillis();
     
                              // convert to pdf
     
                              WordConvertOptions options = new WordConvertOptions();
                              options.setEmbedFonts(true);
                              if (fontpath != null) {
                                   options.setFallbackFontPath(fontpath);
                              }
     
                              WordDocument wd;
                              // The input stream is opened fresh on every pass and closed once read.
                              try (FileInputStream fis = new FileInputStream(infile)) {
                                   wd = new WordDocument(fis, options);
                              }
     
                              System.out.println("saving as : " + outfile);
     
                              File outFile = new File(outfile);
                              // FileOutputStream truncates, so each pass rewrites the same output
                              // file.
                              OutputStream out = new FileOutputStream(outFile);
     
                              long st1 = System.currentTimeMillis();
     
                              // password protected ?
     
                              if (password != null && password.trim().length() > 0) {
                                   // A -pwd that is empty or only spaces gives an unencrypted PDF,
                                   // the same rule getOptions applies.
                                   PasswordPermissions permit = new PasswordPermissions(true);
                                   PDFSecuritySettings settings = new PDFSecuritySettings(password, ownerpassword, permit, 1);
     
                                   wd.saveAsPDF(out, settings);
                              } else {
                                   wd.saveAsPDF(out);
                              }
                              
                              out.close();
     
                              // st2 is taken after close, so the saving time includes flushing the
                              // file.
                              long st2 = System.currentTimeMillis();
     
                              System.out.println("saving time : " + (st2 - st1) + " msecs.");
                              System.out.println("total memory = " + Runtime.getRuntime().totalMemory());
                              System.out.println("free memory = " + Runtime.getRuntime().freeMemory());
     
                              System.out.println("generate response " + (System.currentTimeMillis() - startTime) + " ms.");
     
                              // A new reader over System.in is made each pass; pressing ENTER
                              // gives an empty line, which is neither null nor q, so the loop goes
                              // on.
                              BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));
                              System.out.print("Press ENTER to continue , q - quite ... ");
     
                              reply = rd.readLine();
                         } while (reply != null && !"Q".equalsIgnoreCase(reply));
                    }
               } catch (Exception ex) {
                    // Any failure in conversion, file access or reading the reply ends the whole
                    // run after the stack trace is printed.
                    ex.printStackTrace();
               }
          }
     
          /**
           * Empty; the constructor calls it after storing the stream.
           */
          private void init() {
     
          }
     
          public String getFontFile() {
               return fontfile;
          }
     
          /**
           * Returns null when the user password is null or blank, which makes save write a plain
           * PDF. Otherwise the settings pair the user password with the owner password as
           * currently set, null included.
           */
          public PDFSecuritySettings getOptions() {
               PDFSecuritySettings settings = null;
               if (getUserPassword() != null && getUserPassword().trim().length() > 0) {
                    PasswordPermissions permit = new PasswordPermissions(true);
                    settings = new PDFSecuritySettings(getUserPassword(), getOwnerPassword(), permit, 1);
               }
               return settings;
     
          }
     
          public String getOwnerPassword() {
               return ownerPassword;
          }
     
          public String getUserPassword() {
               return userPassword;
          }
     
          public void save(OutputStream stream) throws Exception {
               save(stream, getOptions());
          }
     
          /**
           * Builds the same convert options as main, loads the document from the wrapped stream,
           * and writes the PDF, encrypted when settings is not null.
           */
          public void save(OutputStream stream, PDFSecuritySettings settings) throws Exception {
     
               WordConvertOptions options = new WordConvertOptions();
               options.setEmbedFonts(true);
     
               if (getFontFile() != null) {
                    options.setFallbackFontPath(getFontFile());
               }
     
               WordDocument wd = new WordDocument(input, options);
     
               if (settings != null) {
     
                    wd.saveAsPDF(stream, settings);
     
               } else {
     
                    wd.saveAsPDF(stream);
               }
     
               // Closes the caller's stream after a successful save; if loading or saving throws,
               // the stream stays open for the caller.
               stream.close();
          }
     
          public void save(String filename) throws Exception {
               save(filename, getOptions());
          }
     
          public void save(String filename, PDFSecuritySettings settings) throws Exception {
               // The try-with-resources closes the file even when save throws; after success,
               // closing the already closed stream again has no effect.
               try (OutputStream out = new FileOutputStream(filename)) {
                    save(out, settings);
               }
          }
     
          /**
           * The setters only store values, which the next save reads.
           */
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
