/*
 * Sample report with images: four fixed order rows are put under the key sample for the template.
 * Each row carries a FileImage for the image directory plus a .png named after the account.
 * processDataSource also registers a company logo from the same directory and maps the myphoto
 * field to s.Photo. setImagePath can change the directory before the data is built.
 */
package com.fs.dev.report.aps;

import com.fs.dev.report.FileImage;
import com.fs.dev.report.JXReport;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DOCX006 extends JXReport {

    /**
     * File names are appended directly, so the path must end in a separator; setImagePath("/img")
     * would give /imgtso.png.
     */
    private String imagepath = "D:\\images\\";

    public class SampleBean {
        private String orderno = null;
        private String account = null;
        private String name = null;
        private FileImage photo = null;

        public SampleBean(){
            super();
        }

        public SampleBean(String orderno, String account, String name, String imagefile){
            super();

            this.orderno = orderno;
            this.account = account;
            this.name = name;

            // Only this constructor sets photo; the no-argument constructor followed by obtain
            // leaves it null.
            photo = new FileImage(new File(imagefile));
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

        public FileImage getPhoto(){
            return this.photo;
        } 

        public void obtain(Map map){
            if (map == null) return;

            orderno = (String)map.get("orderno");
            account = (String)map.get("account");
            name    = (String)map.get("name");
        }

        /**
         * photo is left out; only the three text fields are written, without escaping.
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
    public DOCX006(){
        super("DOCX006");
    }

    /**
     * Takes effect only if called before processDataSource, which reads the path for both the rows
     * and the logo.
     */
    public void setImagePath(String path){
        this.imagepath = path;
    }

    public String getImagePath(){
        return this.imagepath;
    }

    public static void main(String[] args){
        try 
        {
            if (args.length > 0)
            {
                DOCX006 report = new DOCX006();

                report.setConnectionPool(false); // single connection mode
                report.runApplication(args);

            } else {
                usage(DOCX006.class);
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
        // No XML source is read here, so the rows are always the four demo rows.
        List<SampleBean> list = new Vector<SampleBean>();

        // for demo only :

        list.add(new SampleBean("1","tso","anna", getImagePath()+"tso.png")); 
        list.add(new SampleBean("2","tdo","bella", getImagePath()+"tdo.png"));
        list.add(new SampleBean("3","tpco","carla", getImagePath()+"tpco.png"));
        list.add(new SampleBean("4","spo","Dana", getImagePath()+"spo.png"));

        return list;
    }

    //=========== methods ===================

    @Override
    public Object  processDataSource(Connection connection, Map transientVar) throws Exception{
        // we can used hashmap or JavaBean

        List<SampleBean> list = composeDataSource(connection, transientVar);

        HashMap<String, List<SampleBean>> result = new HashMap<String, List<SampleBean>>();
        result.put("sample", list);

        // register the logo image and the photo field format

        addImagesList("mylogo",getImagePath()+"company.jpg");
        // Both registrations run on every processDataSource call, and the logo path uses the image
        // path current at that moment.
        addImagesFieldList("myphoto","s.Photo");

        return result;
    }
}
