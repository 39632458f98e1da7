/*
 * Sample report that feeds order rows, each with orderno, account and name, into a document
 * template. composeDataSource builds the rows through DOMExtractor from XML read from a file or
 * given as text. It uses four fixed demo rows when no XML is set. createXML renders the rows as
 * XML, processDataSource hands them over under the key sample, and createMetaData names the three
 * fields under that prefix.
 */
package com.fs.dev.report.aps;

import com.fs.dev.report.JXReport;
import com.fs.dom.DOMExtractor;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DOCX001 extends JXReport {

    /**
     * Non-static inner class, so each instance needs a DOCX001 instance, as in composeDataSource.
     */
    public class SampleBean {
        private String orderno = null;
        private String account = null;
        private String name = null;

        public SampleBean(){
            super();
        }

        public SampleBean(String orderno, String account, String name){
            super();

            this.orderno = orderno;
            this.account = account;
            this.name = name;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public String getOrderno() {
            return orderno;
        }

        /**
         * Missing keys set a field to null, and a value that is not a String throws
         * ClassCastException. A null map leaves the fields as they were.
         */
        public void obtain(Map map){
            if (map == null) return;

            orderno = (String)map.get("orderno");
            account = (String)map.get("account");
            name    = (String)map.get("name");
        }

        /**
         * Values go in as they are, so a null field becomes the text null and nothing is escaped.
         * Example: demo row 1 gives
         * <row><orderno>1</orderno><account>tso</account><name>anna</name></row>.
         */
        public String toXML(){
            StringBuffer buffer = new StringBuffer();
            buffer.append("<row>");

            buffer.append("<orderno>");
            buffer.append(orderno);
            buffer.append("</orderno>");  

            buffer.append("<account>");
            buffer.append(account);
            buffer.append("</account>");  

            buffer.append("<name>");
            buffer.append(name);
            buffer.append("</name>");  

            buffer.append("</row>");

            return buffer.toString();
        }
    } 

    // construction
    public DOCX001(){
        super("DOCX001");
    }

    public static void main(String[] args){
        try 
        {
            if (args.length > 0)
            {
                DOCX001 report = new DOCX001();

                report.setConnectionPool(false); // single connection mode
                report.runApplication(args);

            } else {
                usage(DOCX001.class);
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

    //========= local methods ===================

    // for imitate data source
    private List<SampleBean> composeDataSource(Connection connection, Map transientVar) throws Exception{
        List<SampleBean> list = new Vector<SampleBean>();

        // use DOM extractor for retrieving XML data
        // then reverse to list of beans, for merging with template

        Vector vec = null; 

        // When both sources are set, the file is still read, but vec is then replaced by the
        // parsed contents.
        if (getXmlFile() != null){ 
            System.out.println("reading : " + getXmlFile());

            DOMExtractor dom = new DOMExtractor(1);
            vec = dom.loadXML(new FileInputStream(getXmlFile()));
        }

        if (getXmlContents() != null && getXmlContents().trim().length() > 0){ 

            DOMExtractor dom = new DOMExtractor(1);
            vec = dom.loadXML(getXmlContents());
        }

        // Once XML was read, its rows are returned even when there are none, and the demo rows are
        // skipped; null maps are dropped.
        if (vec != null){
            int isz = vec.size();
            for (int i=0; i<isz; i++){

                Map map = (Map)vec.get(i);

                if (map != null){

                    SampleBean b = new SampleBean(); 
                    b.obtain(map);

                    list.add(b);
                }
            }
            return list;
        }

        // for demo only :

        list.add(new SampleBean("1","tso","anna")); 
        list.add(new SampleBean("2","tdo","bella"));
        list.add(new SampleBean("3","tpco","carla"));
        list.add(new SampleBean("4","spo","Dana"));

        return list;
    }

    //=========== methods ===================

    @Override
    public List<String>  createMetaData(){
        // These names must match the key sample used in processDataSource and the bean getters.
        List<String> list = new Vector<String>();

        // from nested template
        // [sample] [orderno] [account] [name]
        // add dummy data with solid guess of possible merging fields
        // in the original source doc.

        list.add("sample.orderno");   
        list.add("sample.account");
        list.add("sample.name"); 

        return list;
    }

    @Override
    public String  createXML(Connection connection, Map transientVar) throws Exception{

        String xml = null; 
        List<SampleBean> list = composeDataSource(connection, transientVar);

        // composeDataSource never returns null, so xml is always built. Four rows give a root
        // element with four row lines, each ending in a newline.
        if (list != null){

            StringBuffer buffer = new StringBuffer();
            buffer.append("<root>\n");

            int isz = list.size();
            for (int i=0; i<isz; i++){

                SampleBean b = list.get(i);
                buffer.append(b.toXML());
                buffer.append("\n");
            }
            buffer.append("</root>\n");

            xml = buffer.toString();
        } 
        return xml;
    }

    @Override
    public Object  processDataSource(Connection connection, Map transientVar) throws Exception{
        // we can used hashmap or JavaBean

        List<SampleBean> list = composeDataSource(connection, transientVar);

        // The template reaches the rows through the key sample.
        HashMap<String, List<SampleBean>> result = new HashMap<String, List<SampleBean>>();
        result.put("sample", list);

        return result;
    }
}
