/*
 * Sample report that merges order rows, each with orderno, account and name, into a document
 * template. composeDataSource reads rows through DOMExtractor from an XML file or XML text.
 * Without either, it falls back to four fixed rows, the first with spaces around account and name
 * kept as written. createXML renders the rows as a root element of row elements, and
 * processDataSource returns them in a map under the key sample.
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

public class DOCX002 extends JXReport {

    /**
     * Non-static inner bean, so it needs a DOCX002 instance to be created.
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
         * Reads the three fields by key from one extracted map; absent keys become null and a
         * non-String value fails the cast.
         */
        public void obtain(Map map){
            if (map == null) return;

            orderno = (String)map.get("orderno");
            account = (String)map.get("account");
            name    = (String)map.get("name");
        }

        /**
         * Fields go in without escaping, so a null field is written as the text null.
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
    public DOCX002(){
        super("DOCX002");
    }

    public static void main(String[] args){
        try 
        {
            if (args.length > 0)
            {
                DOCX002 report = new DOCX002();

                report.setConnectionPool(false); // single connection mode
                report.runApplication(args);

            } else {
                usage(DOCX002.class);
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

    // for imitate datasource
    private List<SampleBean> composeDataSource(Connection connection, Map transientVar) throws Exception{
        List<SampleBean> list = new Vector<SampleBean>();

        // use DOM extractor for retrieving XML datasource
        // then reverse to list of beans, for merging with template

        Vector vec = null; 

        if (getXmlFile() != null){ 
            System.out.println("reading : " + getXmlFile());

            DOMExtractor dom = new DOMExtractor(1);
            vec = dom.loadXML(new FileInputStream(getXmlFile()));
        }

        // Non-blank contents replace whatever the file gave, even though the file was read first.
        if (getXmlContents() != null && getXmlContents().trim().length() > 0){ 

            DOMExtractor dom = new DOMExtractor(1);
            vec = dom.loadXML(getXmlContents());
        }

        // Either XML source ends here with its own rows, empty or not; the demo rows are used only
        // when neither source is set.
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

        list.add(new SampleBean("1","  tso ","  anna  ")); 
        list.add(new SampleBean("2","tdo","bella"));
        list.add(new SampleBean("3","tpco","carla"));
        list.add(new SampleBean("4","spo","Dana"));

        return list;
    }

    //=========== methods ===================

    @Override
    public String  createXML(Connection connection, Map transientVar) throws Exception{

        String xml = null; 
        List<SampleBean> list = composeDataSource(connection, transientVar);

        // Never null here, so a root element is always returned, without rows only when the XML
        // had none.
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

        // The key sample is the name the template uses for this list.
        HashMap<String, List<SampleBean>> result = new HashMap<String, List<SampleBean>>();
        result.put("sample", list);

        return result;
    }
}
