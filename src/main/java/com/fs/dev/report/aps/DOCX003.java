/*
 * Runs an MXReport whose data is a TSOData bean. The constructor sets the REFDB section and
 * TSOData as provider class. processDataSource initializes a TSOData from the global bean, sets
 * the market id to TAS and lets it collect.
 */
package com.fs.dev.report.aps;

import com.fs.bean.TSOData;
import com.fs.dev.report.MXReport;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class DOCX003 extends MXReport {

    public DOCX003(){
        super("DOCX003");
        initialize();
    }

    //========== [tasks] ===================================

    public static void main(String[] args){
        try 
        {
            if (args.length > 0)
            { 
                DOCX003 report = new DOCX003();
                report.setConnectionPool(false);
                report.runApplication(args);

            } else {
                usage(DOCX003.class);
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
        // Set at construction, before runApplication reads the arguments.
        setSection("REFDB");
        setProviderClass(TSOData.class);
    }

    @Override
    public Object  processDataSource(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception{ 

        TSOData d = new TSOData();
        d.init(createGlobalBean(connection));
        d.setMktid("TAS");
        // The primary connection is passed for all three connection arguments, in place of
        // centerConnection and globalConnection.
        d.collect(connection, connection, connection, transientVar);

        return d;
    }

}
