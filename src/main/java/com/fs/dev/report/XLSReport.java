/*
 * Configures a JXReport for xls output and runs it from the command line. Each constructor ends in
 * initialize, directly or through the id constructor. main runs the report with pooling off, or
 * prints usage when there are no arguments.
 */
package com.fs.dev.report;

import java.sql.SQLException;

public class XLSReport extends JXReport {

    public XLSReport(){
        // Default id is XLSReport; initialize runs through the delegated constructor.
        this("XLSReport");
    } 

    public XLSReport(JReportTemplate template){
        super(template);
        initialize();
    }

    public XLSReport(String id){
        super(id);
        initialize();
    }

    public XLSReport(String id, JReportTemplate template){
        super(id, template);
        initialize();
    }

    public XLSReport(String id, String reportable){
        super(id, reportable);
        initialize();
    }


    //========== [tasks] ===================================

    public static void main(String[] args){
        try 
        {
            if (args.length > 0)
            { 
                XLSReport report = new XLSReport();
                report.setConnectionPool(false);

                report.runApplication(args);
            } else {
                usage(XLSReport.class);
                usageXInfo();
                usageJInfo();
            }
        }
        catch (Throwable ex)
        {
            ex.printStackTrace(System.err);

            // SQL failures also print the driver's error code.
            if (ex instanceof java.sql.SQLException){
                System.err.println("ERROR CODE : "+ ((SQLException)ex).getErrorCode());
            }
        }
    }

    //========== [methods] ===================================

    private void initialize(){
        // Applied after the superclass constructor, so these values hold for every instance.
        setExtension(".xls");
        setType("xls");
        setDefaultConnection(true);
    }
}
