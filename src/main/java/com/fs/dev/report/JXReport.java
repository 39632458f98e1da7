/*
 * Fills an Excel template with report data through the JETT ExcelTransformer, then writes the
 * workbook to a file or to a caller's stream, and can convert it to PDF. processDataSource picks
 * the first source present: a set data bean, a set result set, a non-blank SQL query, or a
 * provider bean class. Each source is turned into maps by DataContent, with picture formats, image
 * fields and parameters applied. exportToXLS fills the template from the "datasource" entry of the
 * transient map, and exportXlsToPDF runs it first and converts its output. Settings come from
 * setters or from readArguments.
 */
package com.fs.dev.report;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jett.transform.ExcelTransformer;

import org.apache.poi.ss.usermodel.Workbook;

public class JXReport extends XReport {

    /**
     * Key under which composeDataFromResultSet puts the list of row maps in its result; "root"
     * unless -tag or setTag changes it.
     */
    private String tag = "root";
    private String clazzName = null;
    /**
     * Provider class object; createProviderInstance prefers it over clazzName when both are set.
     */
    private Class clazz = null;
    /**
     * Result set supplied by the caller; processDataSource prefers it over a query or a provider,
     * but not over a data bean.
     */
    private ResultSet rs = null;
    /**
     * When set, processDataSource composes from this bean as it is and runs no query or provider.
     */
    private BeanData dataBean = null;
    private AccessorBean accessor = null;
    private BeanFormat bformat = null;
    private BeanSchemaInterface providerParameter = null;
    /**
     * When set, createGlobalBean reuses this instance and only refreshes its accessor values and
     * action instead of building a new bean.
     */
    private GlobalBean global = null;
    private String action = null;
    private boolean usingKeys = false;
    private boolean usingPasswordKeys = false;
    private String keys = null;
    private String passwordKeys = null;
    private String delimiter = null;
    /**
     * Field name to format picture, filled by addPicture and the -fmt option and handed to every
     * DataContent that is created.
     */
    Map<String, String> picmap = null;
    /**
     * Name to value pairs from addParameter and -pr; when non-empty they are added to composed
     * data under the key "parameter" and seed the default provider parameter.
     */
    Map<String, String> paramap = null;
    /**
     * Names of fields that hold image files, each mapped to itself by addFileImageField.
     */
    Map<String, String> imgmap = null;
    private String fileImagePath = null;
    /**
     * Chooses between the sheet-list transform and the single-map transform in exportToXLS.
     */
    private boolean multipleBeans = false;
    /**
     * Default sheet lists of one sheet each; in multiple-bean mode the template list also sets how
     * many copies of a single datasource map are made.
     */
    private String[] templateSheetNames = {"Sheet1"};
    private String[] resultSheetNames = {"Sheet1"};
    /**
     * Created lazily by getKnSQL and kept for the life of the report.
     */
    private KnSQL knsql = null;

    /**
     * Delegates to the id constructor, so initialize still runs once.
     */
    public JXReport() {
        this("JXReport");
    }

    public JXReport(JReportTemplate reporter) {
        super(reporter);
        this.initialize();
    }

    public JXReport(String id) {
        super(id);
        this.initialize();
    }

    public JXReport(String id, JReportTemplate template) {
        super(id, template);
        this.initialize();
    }

    public JXReport(String id, String reportable) {
        super(id, reportable);
        this.initialize();
    }

    /**
     * Runs the report from the command line with the connection pool turned off; with no arguments
     * it prints usage text instead. Any failure goes to standard error, with the vendor error code
     * added for an SQLException.
     */
    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                JXReport report = new JXReport();
                report.setConnectionPool(false);
                report.runApplication(args);
            } else {
                usage(JXReport.class);
                usageXInfo();
                usageJInfo();
            }
        } catch (Throwable ex) {
            ex.printStackTrace(System.err);
            if (ex instanceof SQLException) {
                System.err.println("ERROR CODE : " + ((SQLException) ex).getErrorCode());
            }
        }
    }

    /**
     * Prints the options that readArguments in this class accepts in addition to those of the
     * parent.
     */
    public static void usageJInfo() {
        System.out.println("\t-sql \tquery statement");
        System.out.println("\t-tag\txml root elements tag or repository store name");
        System.out.println("\t-provider\tprovider class (data bean class)");
        System.out.println("\t-key\tkey fields seperated by comma ex. account,share");
        System.out.println("\t-delim\tdelimeter");
        System.out.println("\t-uskey \tusing only key field as output file name (true/false)");
        System.out.println("\t-fmt \tformat picture on field ex. -fmt effdate=dd/MM/yyy");
        System.out.println("\t-pr \tspecified parameter in pattern name=value ex. account=1-23456-7");
        System.out.println("\t-action\taction (retrieve/collect)");
        System.out.println("\t-multi \tusing multiple beans as data sources in excel template (true/false)");
        System.out.println("\t-templates\tset template sheet name list (depend on multiple bean = true)");
        System.out.println("\t-results\tset result sheet name list (depend on template list)");
        System.out.println("\t-imgpath  set image file path");
        System.out.println("\t-imgfld   set image file field");
        System.out.println("\t-pwdkey\tpassword key fields seperated by comma ex. birthday,account");
    }

    /**
     * Called by every constructor that takes arguments; turns on the parent's default connection
     * setting.
     */
    private void initialize() {
        this.setDefaultConnection(true);
    }

    /**
     * override to inspect or adjust the workbook before it is written
     */
    protected void checkWorkbook(Workbook workbook)  {
    }

    /**
     * A single DataContent carrying the picture map, the image map and the image path reads the
     * bean. The parameter map, when non-empty, is added to that same returned map under
     * "parameter".
     */
    protected Object composeDataFromDataBean(BeanData bean) throws Exception {
        System.out.println("*** compose from data bean = " + bean);
        DataContent dc = new DataContent(this.picmap);
        dc.obtain(this.imgmap);
        dc.setFileImagePath(getFileImagePath());
        dc.fetchResult(bean);
        Map<String, Object> result = dc.getDataMap();
        if (this.paramap != null && this.paramap.size() > 0) {
            result.put("parameter", this.paramap);
        }
        return result;
    }

    /**
     * Null in gives null out. Each row gets a fresh DataContent with the same picture and image
     * settings, so row maps are independent; three rows with the default tag give {root=[m1, m2,
     * m3]}, plus "parameter" when parameters exist.
     */
    protected Object composeDataFromResultSet(ResultSet rs) throws Exception {
        if (rs == null) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> result = new HashMap<String, Object>();
        while (rs.next()) {
            DataContent dc = new DataContent(this.picmap);
            dc.obtain(this.imgmap);
            dc.setFileImagePath(getFileImagePath());
            dc.fetchResult(rs);
            list.add(dc.getDataMap());
        }
        // Closes the result set even when it came from setResultSet, so that result set cannot be
        // read a second time.
        rs.close();
        result.put(this.getTag(), list);
        if (this.paramap != null && this.paramap.size() > 0) {
            result.put("parameter", this.paramap);
        }
        return result;
    }

    /**
     * Uses the configured keys and delimiter.
     */
    protected String composeKey(Map map) throws Exception {
        return composeKey(this.getKeys(), map);
    }

    protected String composeKey(String keys, Map map) throws Exception {
        return composeKey(keys, this.getDelimiter(), map);
    }

    /**
     * join the values of the comma separated key fields found in map
     */
    protected String composeKey(String keys, String delimiter, Map map) throws Exception {
        // A null map or key list gives null. Fields absent or null in the map are skipped, and the
        // delimiter goes only between appended values: keys "account,share" with delimiter "-" and
        // map {account=1-23, share=A} give "1-23-A"; without share it gives "1-23"; with neither
        // it gives an empty string.
        if (map == null || keys == null) {
            return null;
        }
        String[] ks = keys.split(",");
        if (ks == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String k : ks) {
            Object value = map.get(k);
            if (value == null) {
                continue;
            } else {
                if (sb.length() > 0 && delimiter != null) {
                    sb.append(delimiter);
                }
            }
            sb.append(value.toString());
        }
        return sb.toString();
    }

    /**
     * Passes a null delimiter, so the password key values are joined with nothing between them:
     * birthday 010190 and account 123 become "010190123".
     */
    protected String composePasswordKey(Map map) throws Exception {
        return composePasswordKey(null, map);
    }

    protected String composePasswordKey(String delimiter, Map map) throws Exception {
        return composeKey(this.getPasswordKeys(), delimiter, map);
    }

    /**
     * When no bean was set, a new GlobalBean is built on every call and not kept. The action
     * defaults to "collect", and the do date falls back to the system date read through the
     * connection, formatted as day/month/four-digit year.
     */
    protected GlobalBean createGlobalBean(Connection connection) throws Exception {
        if (this.global == null) {
            GlobalBean fsGlobalBean = new GlobalBean();
            fsGlobalBean.setFsAction(this.getAction() == null ? "collect" : this.getAction());
            fsGlobalBean.setFsSection(this.getSection());
            fsGlobalBean.setFsProg(getProgramid());
            fsGlobalBean.setFsVar("fsUser", this.getUserid() == null ? this.getCurrentUser() : this.getUserid());
            fsGlobalBean.setFsVar("fsBranch", this.getUserBranch());
            Date dodate = this.getDoDate();
            if (dodate == null) {
                dodate = this.getSystemDate(connection);
            }
            // The formatter is created once and kept for later calls.
            if (this.bformat == null) {
                this.bformat = new BeanFormat();
            }
            fsGlobalBean.setFsVar("fsSystemDate", this.bformat.formatDate(dodate, "dd/MM/yyyy"));
            // Accessor values are copied in after the user, branch and date variables above have
            // been set.
            if (this.accessor != null) {
                fsGlobalBean.obtain(this.accessor);
            }
            return fsGlobalBean;
        } else {
            // A caller-supplied bean keeps its own user, branch and date; only the accessor values
            // and the action are refreshed.
            if (this.accessor != null) {
                this.global.obtain(this.accessor);
            }
            this.global.setFsAction(this.getAction() == null ? "collect" : this.getAction());
            return this.global;
        }
    }

    /**
     * A class object wins over a class name, and a blank or absent name gives null, which
     * processDataSource treats as having no provider. Both paths need an accessible no-argument
     * constructor.
     */
    protected Object createProviderInstance() throws Exception {
        if (this.getProviderClass() != null) {
            return this.getProviderClass().newInstance();
        } else if (this.getProviderClassName() != null && this.getProviderClassName().trim().length() > 0) {
            return Class.forName(this.getProviderClassName()).newInstance();
        } else {
            return null;
        }
    }

    /**
     * override to supply a map of beans
     */
    protected Map<String, Object> getBeansMap() {
        // A non-null map returned here is used instead of the "datasource" entry when
        // multiple-bean mode is off.
        return null;
    }

    /**
     * override to supply a list of bean maps
     */
    protected List<Map<String, Object>> getListOfBeansMaps() {
        // A non-null list returned here is used instead of the "datasource" entry in multiple-bean
        // mode; the fallback path makes one map per template sheet.
        return null;
    }

    /**
     * Returns a fixed-size list view of the array, or null when the names were cleared by passing
     * a null comma string.
     */
    protected List<String> getListOfResultSheetNames() {
        if (this.getResultSheetNames() != null) {
            return Arrays.asList(this.getResultSheetNames());
        } else {
            return null;
        }
    }

    protected List<String> getListOfTemplateSheetNames() {
        if (this.getTemplateSheetNames() != null) {
            return Arrays.asList(this.getTemplateSheetNames());
        } else {
            return null;
        }
    }

    /**
     * override to configure the transformer before the template is transformed
     *
     * @param transformer
     */
    protected void setupTransformer(ExcelTransformer transformer) {
    }

    /**
     * @param fieldname
     */
    public void addFileImageField(String fieldname) {
        // Null names are ignored; each field name maps to itself, so adding the same name twice
        // keeps a single entry.
        if (fieldname == null) {
            return;
        }
        if (this.imgmap == null) {
            this.imgmap = new HashMap<String, String>();
        }
        this.imgmap.put(fieldname, fieldname);
    }

    /**
     * @param parameter
     */
    public void addParameter(Map<String, String> parameter) {
        // Entries are merged into the existing parameters, later values replacing earlier ones for
        // the same key.
        if (parameter == null) {
            return;
        }
        if (this.paramap == null) {
            this.paramap = new HashMap<String, String>();
        }
        this.paramap.putAll(parameter);
    }

    /**
     * @param keyAndValue
     */
    public void addParameter(String keyAndValue) {
        // Splits at the first "=": "account=1-23456-7" adds account, and "a=b=c" adds a with the
        // value "b=c". Text with no "=" or with nothing before it is ignored; nothing after it
        // gives an empty value.
        int idx = keyAndValue.indexOf("=");
        if (idx > 0) {
            String name = keyAndValue.substring(0, idx);
            String value = keyAndValue.substring(idx + 1);
            this.addParameter(name, value);
        }
    }

    /**
     * @param key
     * @param value
     */
    public void addParameter(String key, String value) {
        // Null keys are ignored; a null value is stored as given.
        if (key == null) {
            return;
        }
        if (this.paramap == null) {
            this.paramap = new HashMap<String, String>();
        }
        this.paramap.put(key, value);
    }

    /**
     * @param pictures
     */
    public void addPicture(Map<String, String> pictures) {
        // Entries are merged into the existing pictures, later ones replacing earlier ones for the
        // same field.
        if (pictures == null) {
            return;
        }
        if (this.picmap == null) {
            this.picmap = new HashMap<String, String>();
        }
        this.picmap.putAll(pictures);
    }

    /**
     * @param fieldAndPicture
     */
    public void addPicture(String fieldAndPicture) {
        // Splits at the first "=" like addParameter, so "effdate=dd/MM/yyyy" sets the picture of
        // effdate.
        int idx = fieldAndPicture.indexOf("=");
        if (idx > 0) {
            String name = fieldAndPicture.substring(0, idx);
            String value = fieldAndPicture.substring(idx + 1);
            this.addPicture(name, value);
        }
    }

    /**
     * @param fieldname
     * @param picture
     */
    public void addPicture(String fieldname, String picture) {
        if (fieldname == null) {
            return;
        }
        if (this.picmap == null) {
            this.picmap = new HashMap<String, String>();
        }
        this.picmap.put(fieldname, picture);
    }

    /* (non-Javadoc)
     * @see com.fs.dev.report.XReport#exportToXLS(java.sql.Connection, java.util.Map)
     */
    @Override
    public String exportToXLS(Connection conn, Map transientVar) throws Exception {
        // The extension follows the report type when it is xls or xlsx, in lower case, and is
        // "xls" for any other type; the URL and the print path get the same extension.
        String reportName = this.composeReportName(this.getProgramid(), this.getUserid(), this.getUserBranch());
        String layoutFile = this.composeLayoutFile(this.getRealPath(), this.getProgramid());
        String printPath = this.composePrintPath(this.getRealPath(), this.getOutPath(), reportName, this.getUserid(), this.getUserBranch());
        String reportUrl = this.composeReportURL(this.getUrlPath(), this.getReportPath(), reportName, this.getUserid(), this.getUserBranch()) + "."
                + ("xls".equalsIgnoreCase(this.getType()) || "xlsx".equalsIgnoreCase(this.getType()) ? this.getType().toLowerCase() : "xls");
        String outFile = printPath + "." + ("xls".equalsIgnoreCase(this.getType()) || "xlsx".equalsIgnoreCase(this.getType()) ? this.getType().toLowerCase() : "xls");
        this.setOutputFile(outFile);
        File outfile = null;
        String docfile = this.getDocFile();
        Trace.debug(this, "outFile = " + outFile + ", docFile = " + docfile);
        // A document file overrides the computed print path and URL. Any extension other than xls
        // or xlsx is replaced by ".xls"; a name with no dot at all gets ".xls" appended.
        if (docfile != null && docfile.trim().length() > 0) {
            int index = docfile.lastIndexOf(".");
            String ext = docfile.substring(index + 1);
            if (! "xls".equalsIgnoreCase(ext) && ! "xlsx".equalsIgnoreCase(ext)) {
                docfile = (index < 0 ? docfile : docfile.substring(0, index)) + ".xls";
            }
            // With a document file, the report URL becomes the file's own URI, and missing parent
            // folders are created so that the later write can open the file.
            outfile = new File(docfile);
            this.setOutputFile(docfile);
            reportUrl = outfile.toURI().toString();
            File pfile = outfile.getParentFile();
            if (pfile != null && ! pfile.exists()) {
                pfile.mkdirs();
            }
        } else {
            outfile = new File(outFile);
        }
        Trace.debug(this, "reportName=" + reportName + ",layoutFile=" + layoutFile + ",printPath=" + printPath + ",reportUrl=" + reportUrl);
        File infile = null;
        // An explicit layout file takes precedence over the one derived from the real path and
        // program id; whichever is chosen must exist, or the export stops before anything is
        // written.
        if (this.getLayoutFile() != null && this.getLayoutFile().trim().length() > 0 ) {
            infile = new File(this.getLayoutFile());
        } else {
            infile = new File(layoutFile);
        }
        if (! infile.exists()) {
            throw new Exception("Layout file '" + infile.getAbsolutePath() + "' not found ");
        }
        Trace.debug(this, "export excel in file = " + infile.getAbsolutePath() + ", out : " + outfile.getAbsolutePath());
        // The transformer hook runs before either transform, so a subclass can configure both
        // modes in one place.
        ExcelTransformer transformer = new ExcelTransformer();
        this.setupTransformer(transformer);
        Workbook workbook = null;
        InputStream fileIn = null;
        OutputStream fileOut = null;
        try {
            // In multiple-bean mode the list of bean maps is one per template and result sheet
            // pair: the override's list, a datasource list, or else the one datasource map for
            // every template sheet; otherwise a single map, the override's or the datasource.
            if (this.isMultipleBeans()) {
                List<String> templateSheetNames = this.getListOfTemplateSheetNames();
                List<String> resultSheetNames = this.getListOfResultSheetNames();
                List<Map<String, Object>> listOfBeansMaps = this.getListOfBeansMaps();
                Object datasource = transientVar.get("datasource");
                if (listOfBeansMaps == null) {
                    // nCopies gives an immutable list that shares the one map across all sheets. A
                    // datasource that is neither a Map nor a List fails here with a
                    // ClassCastException, and a null datasource leaves the list null, so no
                    // workbook is made.
                    listOfBeansMaps = datasource instanceof Map ? Collections.nCopies(templateSheetNames.size(), (Map<String, Object>)datasource) : (List<Map<String, Object>>)datasource;
                }
                if (listOfBeansMaps != null) {
                    FileInputStream fis = new FileInputStream(infile);
                    fileIn = new BufferedInputStream(fis);
                    workbook = transformer.transform(fileIn, templateSheetNames, resultSheetNames, listOfBeansMaps);
                }
            } else {
                Map<String, Object> beansMap = this.getBeansMap();
                if (beansMap == null) {
                    beansMap = (Map<String, Object>)transientVar.get("datasource");
                }
                if (beansMap != null) {
                    FileInputStream fis = new FileInputStream(infile);
                    fileIn = new BufferedInputStream(fis);
                    workbook = transformer.transform(fileIn, beansMap);
                }
            }
            // When no data was found no workbook is made and nothing is written, yet the report
            // URL is still returned.
            if (workbook != null) {
                this.checkWorkbook(workbook);
                // if not set "excelOutput" inside transient var, so can output direct file
                if (transientVar != null) {
                    fileOut = (OutputStream)transientVar.get("excelOutput");
                }
                // The file is opened only here, so when a caller's stream is given the output file
                // is left untouched; either stream is closed in the finally block.
                if (fileOut == null) {
                    fileOut = new FileOutputStream(outfile);
                }
                workbook.write(fileOut);
            }
        } finally {
            // Close failures are swallowed so that an error from the transform or the write is the
            // one that propagates.
            try {
                if (fileIn != null) fileIn.close();
            } catch (Exception ex) {}
            try {
                if (fileOut != null) fileOut.close();
            } catch (Exception ex) {}
        }
        Trace.debug(this, "outputFile=" + outfile.getAbsolutePath());
        return reportUrl;
    }

    /* (non-Javadoc)
     * @see com.fs.dev.report.XReport#exportXlsToPDF(java.sql.Connection, java.util.Map)
     */
    @Override
    public String exportXlsToPDF(Connection conn, Map transientVar) throws Exception {
        // A map is created when none is given because exportToXLS both reads and writes keys in
        // it.
        if (transientVar == null) {
            transientVar = new HashMap();
        }
        ByteArrayOutputStream bos = null;
        Object converterStyle = GlobalVariable.getVariable("XLS2PDF_CONVERT_STYLE");
        Trace.debug(this, "Using 3rd party convert excel document to pdf, style = " + converterStyle);
        // Unless the global style is TEMP or TEMPORARY, in any letter case, the workbook is kept
        // in memory; with those styles it is written to the output file and read back from there.
        if (converterStyle == null || !"TEMP".equalsIgnoreCase(converterStyle.toString())
                && !"TEMPORARY".equalsIgnoreCase(converterStyle.toString())) {
            // use byte array output stream
            bos = new ByteArrayOutputStream();
            transientVar.put("excelOutput", bos);
        }
        this.exportToXLS(conn, transientVar);
        // The entry is removed so that the map no longer points at this buffer after the export.
        transientVar.remove("excelOutput");
        String reportName = this.composeReportName(this.getProgramid(), this.getUserid(), this.getUserBranch());
        String layoutFile = this.composeLayoutFile(this.getRealPath(), this.getProgramid());
        String printPath = this.composePrintPath(this.getRealPath(), this.getOutPath(), reportName, this.getUserid(), this.getUserBranch());
        String reportUrl = this.composeReportURL(this.getUrlPath(), this.getReportPath(), reportName, this.getUserid(), this.getUserBranch()) + ".pdf";
        String outFileXls = printPath + "." + ("xls".equalsIgnoreCase(this.getType()) || "xlsx".equalsIgnoreCase(this.getType()) ? this.getType().toLowerCase() : "xls");
        // Takes the file that exportToXLS actually named, which is the adjusted document file when
        // one was set.
        outFileXls = this.getOutputFile();
        String outFile = printPath + ".pdf";
        this.setOutputFile(outFile);
        File outfile = null;
        // The document file is used unchanged here: with a document file of out/a.pdf, exportToXLS
        // aims the workbook at out/a.xls and the PDF goes to out/a.pdf.
        if (this.getDocFile() != null && this.getDocFile().trim().length() > 0) {
            outfile = new File(this.getDocFile());
            this.setOutputFile(this.getDocFile());
            reportUrl = outfile.toURI().toString();
            File pfile = outfile.getParentFile();
            if (pfile != null && ! pfile.exists()) {
                pfile.mkdirs();
            }
        } else {
            outfile = new File(outFile);
        }
        Trace.debug(this, "reportName=" + reportName + ",layoutFile=" + layoutFile + ",printPath=" + printPath + ",reportUrl=" + reportUrl);
        InputStream ins = null;
        // The in-memory bytes can still be read because closing a ByteArrayOutputStream has no
        // effect.
        if (bos != null) {
            ins = new ByteArrayInputStream(bos.toByteArray());
        } else {
            ins = new FileInputStream(outFileXls);
        }
        ExcelDocument excelDoc = new ExcelDocument(ins);
        excelDoc.convertToPdf(outfile);
        Trace.debug(this, "outputFile=" + outfile.getAbsolutePath());
        return reportUrl;
    }

    /**
     * @return the accessor
     */
    public AccessorBean getAccessor() {
        return this.accessor;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @return the dataBean
     */
    public BeanData getDataBean() {
        return dataBean;
    }

    /**
     * @return the delimiter
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * @return the fileImagePath
     */
    public String getFileImagePath() {
        return fileImagePath;
    }

    public GlobalBean getGlobalBean() {
        return this.global;
    }

    /**
     * @return the keys
     */
    public String getKeys() {
        return keys;
    }

    /**
     * Created on first use and kept, so setQuery and getQuery work on the same statement.
     */
    public KnSQL getKnSQL() {
        if (this.knsql == null) {
            this.knsql = new KnSQL(this);
        }
        return this.knsql;
    }

    /**
     * @return the passwordKeys
     */
    public String getPasswordKeys() {
        return passwordKeys;
    }

    public Class getProviderClass() {
        return this.clazz;
    }

    /**
     * @return the clazzName
     */
    public String getProviderClassName() {
        return clazzName;
    }

    /**
     * Without a set parameter, each call builds a new schema filled from the -pr parameters, so
     * changes made to the returned object are not kept.
     */
    public BeanSchemaInterface getProviderParameter() {
        if (this.providerParameter == null) {
            BeanSchema bean = new BeanSchema();
            if (this.paramap != null && this.paramap.size() > 0) {
                bean.retain(this.paramap);
            }
            return bean;
        } else {
            return this.providerParameter;
        }
    }

    public String getQuery() {
        return this.getKnSQL().getSQL();
    }

    /**
     * @return the rs
     */
    public ResultSet getResultSet() {
        return rs;
    }

    /**
     * @return the resultSheetNames;
     */
    public String[] getResultSheetNames() {
        return this.resultSheetNames;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @return the templateSheetNames
     */
    public String[] getTemplateSheetNames() {
        return this.templateSheetNames;
    }

    /**
     * @return the multipleBeans
     */
    public boolean isMultipleBeans() {
        return multipleBeans;
    }

    /**
     * @return all usingKeys
     */
    public boolean isUsingKeys() {
        return usingKeys;
    }

    public boolean isUsingPasswordKeys() {
        return this.usingPasswordKeys;
    }

    /**
     * Sources are tried in a fixed order: data bean, result set, non-blank SQL, then a provider. A
     * BeanData provider is initialized with a global bean, given the provider parameter, run
     * according to the action and then composed; any other provider, or none at all, hands the
     * call to the two-argument processDataSource.
     */
    public Object processDataSource(Connection connection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
        Trace.info(this, "processDataSource conn=" + connection + ", data=" + this.getDataBean()
                + ", rs=" + this.getResultSet());
        if (this.getDataBean() != null) {
            return this.composeDataFromDataBean(this.getDataBean());
        } else if (this.getResultSet() != null) {
            return this.composeDataFromResultSet(this.getResultSet());
        } else if (this.getKnSQL().getSQL() != null && this.getKnSQL().getSQL().trim().length() > 0) {
            return this.composeDataFromResultSet(this.getKnSQL().executeQuery(connection));
        } else {
            Object provider = this.createProviderInstance();
            if (provider instanceof BeanData) {
                GlobalBean globalBean = this.createGlobalBean(connection);
                BeanData bean = (BeanData)provider;
                bean.init(globalBean);
                if (this.getProviderParameter() != null) {
                    bean.obtain(this.getProviderParameter());
                }
                // 2554 = retrieve, 2557 = collect
                if (globalBean.parseAction() == 2554) {
                    bean.retrieve(connection, centerConnection, globalConnection, transientVar);
                } else if (globalBean.parseAction() == 2557) {
                    bean.collect(connection, centerConnection, globalConnection, transientVar);
                } else {
                    // Any other action name is passed through unchanged to the bean's process
                    // method.
                    bean.process(connection, centerConnection, globalConnection, transientVar, globalBean.getFsAction());
                }
                return this.composeDataFromDataBean(bean);
            } else {
                return this.processDataSource(connection, transientVar);
            }
        }
    }

    /**
     * read arguments
     * @param args
     * @throws Exception
     */
    @Override
    public void readArguments(String[] args) throws Exception {
        // Null arguments are ignored, and the parent reads its own options first. Each option
        // takes the next argument as its value, but the loop does not skip that value, so it is
        // also checked as an option itself.
        if (args == null) {
            return;
        }
        super.readArguments(args);
        for (int i = 0, isz = args.length; i < isz; i++) {
            String para = args[i];
            if (para.equalsIgnoreCase("-sql")) {
                if (args.length > i + 1) {
                    this.setQuery(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-tag")) {
                if (args.length > i + 1) {
                    this.setTag(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-provider")) {
                if (args.length > i + 1) {
                    this.setProviderClassName(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-key")) {
                if (args.length > i + 1) {
                    this.setKeys(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-delim")) {
                if (args.length > i + 1) {
                    this.setDelimiter(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-uskey")) {
                // As the last argument the flag means true; otherwise Boolean.valueOf decides, so
                // any following word other than true, in any letter case, sets false, even when
                // that word is another option.
                this.setUsingKeys(true);
                if (args.length > i + 1) {
                    this.setUsingKeys(Boolean.valueOf(args[i+1]));
                }
            } else if (para.equalsIgnoreCase("-fmt")) {
                if (args.length > i + 1) {
                    this.addPicture(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-action")) {
                if (args.length > i + 1) {
                    this.setAction(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-pr")) {
                if (args.length > i + 1) {
                    this.addParameter(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-multi")) {
                this.setMultipleBeans(true);
                // A following argument starting with "-" is taken as the next option, so the flag
                // stays true.
                if (args.length > i + 1 && args[i+1].charAt(0) != '-') {
                    this.setMultipleBeans(Boolean.valueOf(args[i+1]));
                }
            } else if (para.equalsIgnoreCase("-templates")) {
                if (args.length > i + 1) {
                    // Split on commas, so "Sum,Detail" gives the two sheet names Sum and Detail.
                    this.setTemplateSheetNames(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-results")) {
                if (args.length > i + 1) {
                    this.setResultSheetNames(args[i+1]);
                }
            } else if (para.equalsIgnoreCase("-imgpath")) {
                // The same guard as -multi keeps a following option from being taken as the path.
                if (args.length > i + 1 && args[i+1].charAt(0) != '-') {
                    this.setFileImagePath(args[i+1]);
                }
			} else if (para.equalsIgnoreCase("-imgfld")) {
                if (args.length > i + 1 && args[i+1].charAt(0) != '-') {
                    this.addFileImageField(args[i+1]);
                }
			} else if (para.equalsIgnoreCase("-pwdkey")) {
				if (args.length > i + 1) {
                    this.setPasswordKeys(args[i+1]);
                }
			}
        }
	}

	/**
	 * @param accessor the accessor to set
	 */
	public void setAccessor(AccessorBean accessor) {
		// Values from this accessor are copied into the global bean by createGlobalBean.
		this.accessor = accessor;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		// A null action means "collect" when the global bean is made.
		this.action = action;
	}

	/**
	 * @param dataBean the dataBean to set
	 */
	public void setDataBean(BeanData dataBean) {
		this.dataBean = dataBean;
	}

	/**
	 * @param delimiter the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * @param imagePath the fileImagePath to set
	 */
	public void setFileImagePath(String imagePath) {
		this.fileImagePath = imagePath;
	}

	/**
	 * @param global
	 */
	public void setGlobalBean(GlobalBean global) {
		this.global = global;
	}

	/**
	 * @param keys the keys to set
	 */
	public void setKeys(String keys) {
		this.keys = keys;
	}

	/**
	 * @param multipleBeans the multipleBeans to set
	 */
	public void setMultipleBeans(boolean multipleBeans) {
		this.multipleBeans = multipleBeans;
	}

	/**
	 * @param passwordKeys the passwordKeys to set
	 */
	public void setPasswordKeys(String passwordKeys) {
		this.passwordKeys = passwordKeys;
	}

	/**
	 * @param clazz the clazz to set
	 */
	public void setProviderClass(Class clazz) {
		this.clazz = clazz;
	}

	/**
	 * @param className the clazzName to set
	 */
	public void setProviderClassName(String className) {
		this.clazzName = className;
	}

	/**
	 * @param parameter
	 */
	public void setProviderParameter(BeanSchemaInterface parameter) {
		// Once set, this replaces the schema that getProviderParameter would build from the -pr
		// parameters.
		this.providerParameter = parameter;
	}

	/**
	 * @param query
	 */
	public void setQuery(String query) {
		// Stores the statement in the KnSQL instance, creating that instance if needed.
		this.getKnSQL().setSQL(query);
	}

	/**
	 * @param rs the rs to set
	 */
	public void setResultSet(ResultSet rs) {
		this.rs = rs;
	}

	/**
	 * @param resultSheetNames result sheet name list
	 */
	public void setResultSheetNames(String ... resultSheetNames) {
		this.resultSheetNames = resultSheetNames;
	}

	/**
	 * @param resultSheetNames result sheet names separated by comma
	 */
	public void setResultSheetNames(String resultSheetNames) {
		// A null string clears the list, after which getListOfResultSheetNames returns null.
		this.resultSheetNames = null;
		if (resultSheetNames != null) {
			this.resultSheetNames = resultSheetNames.split(",");
		}
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @param templateSheetNames template sheet name list
	 */
	public void setTemplateSheetNames(String ... templateSheetNames) {
		this.templateSheetNames = templateSheetNames;
	}

	/**
	 * @param templateSheetNames template sheet names separated by comma
	 */
	public void setTemplateSheetNames(String templateSheetNames) {
		// Split on commas without trimming, so "Sheet1, Sheet2" yields " Sheet2" with a leading
		// space; a null string clears the list.
		this.templateSheetNames = null;
		if (templateSheetNames != null) {
			this.templateSheetNames = templateSheetNames.split(",");
		}
	}

	/**
	 * @param usingKeys the usingKeys to set to all
	 */
	public void setUsingKeys(boolean usingKeys) {
		this.usingKeys = usingKeys;
	}

}
