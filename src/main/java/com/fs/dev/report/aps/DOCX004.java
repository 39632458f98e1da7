/*
 * Report with no data code of its own. initialize sets the REFDB section, a fixed layout template,
 * a fixed output document and the static query select * from tso. main runs the report through
 * runApplication, or prints usage when no arguments are given.
 */
package com.fs.dev.report.aps;

import com.fs.dev.report.JXReport;

import java.sql.SQLException;

public class DOCX004 extends JXReport {

    public DOCX004(){
        super("DOCX004");
        initialize();
    }

    //========== [tasks] ===================================

    public static void main(String[] args){
        try 
        {
            if (args.length > 0)
            { 
                DOCX004 report = new DOCX004();
                report.setConnectionPool(false);
                report.runApplication(args);

            } else {
                usage(DOCX004.class);
            }
        }
        catch (Throwable ex)
        {
            ex.printStackTrace(System.err);

            if (ex instanceof java.sql.SQLException){
                System.err.println("ERROR CODE : "+ ((SQLException)ex).getErrorCode());
            }
        }
    }

    //========== [your methods] ===================================

    private void initialize(){
        setSection("REFDB");

        // Both paths are absolute Windows paths fixed at construction.
        setLayoutFile("d:\\xdoc\\tso\\TSOX004.docx");
        setDocFile("d:\\xdoc\\tso\\tsox004_out_4.docx"); // generated file
        setQuery("select * from tso"); // set a static query
    }

}
