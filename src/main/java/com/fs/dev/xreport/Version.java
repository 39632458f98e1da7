/*
 * Supplies the change log and revision marker text for this package by overriding the two text
 * methods of VersionAdapter. Each override calls the parent first and appends its own lines, so
 * the returned text lists the parent's information ahead of this class's. fetchDefinition returns
 * a multi-line change log; fetchVersion appends a single revision line.
 */
package com.fs.dev.xreport;

import com.fs.dev.version.VersionAdapter;

/**
 * XReport Version & Definition 
 */
public class Version extends VersionAdapter {

    /**
     * Builds the change log as one newline-terminated line per entry and returns it after the
     * parent's definition text.
     */
    public String fetchDefinition() {
        // The buffer is local to each call, so nothing is shared between calls.
        StringBuffer sb = new StringBuffer();
        // Concatenating the Class object uses Class.toString, so the header line reads "class
        // com.fs.dev.xreport.Version", which marks where this class's entries begin in the
        // combined text.
        sb.append(Version.class+"\n");
        sb.append("FS-20131004-165555 : Initialize version.\n");
        sb.append("FS-20131007-142535 : Supported image list.\n");
        sb.append("FS-20131011-173030 : Can specify log file name.\n");
        sb.append("FS-20131014-161616 : Trace font config & report url with file uri in case of output specified.\n");
        sb.append("FS-20131015-144545 : Auto make folder when specified output but not existed.\n");
        sb.append("FS-20140315-144444 : MXReport class provided multiple report documents.\n");
        sb.append("FS-20140317-172737 : JXReport support result & query.\n");                
        sb.append("FS-20140328-150000 : MXReport support provider data bean class.\n");                
        sb.append("FS-20140410-212121 : JXReport support provider data bean class.\n");                
        sb.append("FS-20140419-113000 : Refactor JXReport class.\n");                
        sb.append("FS-20140421-160000 : Refactor XFontProvider to support xdoc report 1.0.4.\n");
        sb.append("FS-20140514-144545 : DataContent can allow null & default with blank data from result set.\n");
        sb.append("FS-20140804-165600 : Modified FontConfig by find out font file name with removing all blank with specified name.\n");
        sb.append("FS-20140805-150505 : New Class DocxDocument using in XReport in order to convert docx to pdf.\n");
        sb.append("FS-20141208-101111 : XReport support image & nullable image behavior.\n");
        sb.append("FS-20141219-093234 : New FileImage class shield IImageProvider in xdoc report.\n");
        sb.append("FS-20150129-141414 : DocxDocument license agreement and support multiple convert to PNG, JPG & BMP.\n");
        sb.append("FS-20150224-161616 : ExcelDocument class provided to support convert excel to pdf.\n");
        sb.append("FS-20150815-205500 : PDFConfigure added & XReport support convert PDF with password protection.\n");
        sb.append("FS-20150902-105000 : DocxDocument can initialize with font folder setting via global_config.xml <XDOCFONT_FOLDER>.\n");
        sb.append("FS-20150911-102000 : JXReport can processDataSource with user action defined.\n");
        sb.append("FS-20160108-165900 : DataContent provide data map out with data bean naming in order to referencing in xdoc layout.\n");
        sb.append("FS-20160122-120222 : XReport override method obtain(Parameter) in order to reassign parameters passing by other manager invoke.\n");
        sb.append("FS-20160127-160000 : XReport compose report URL with user & branch.\n");
        // This line has no identifier prefix, so it reads as a continuation of the entry above it.
        sb.append("-t XLSReport added to support excel template.\n");
        sb.append("FS-20160421-112500 : MXReport serialize output files list to output files string.\n");
        sb.append("FS-20160630-144100 : JXReport support parameter tag passing  into excel engine transform.\n");
        sb.append("FS-20160706-183000 : JXReport support XLSX type.\n");
        sb.append("FS-20170109-155600 : DataContent fetchData with list,masters and elements.\n");
        sb.append("FS-20170111-151000 : DataContent fetchResult from BeanData on list() with map elements.\n");
        sb.append("FS-20170116-171500 : DataContent support image field list & path obtain.\n");
        // A leading tab marks a sub-item that belongs to the preceding entry; the later
        // tab-indented lines follow the same rule.
        sb.append("\t- JXReport provide get/setFileImagePath and addFileImageField in order to support image file definition.\n");
        sb.append("FS-20170630-170500 : MXReport support multiple setUserPassword protection on pdf documents.\n");
        sb.append("FS-20170912-121900 : ExcelDocument provide method convertToPdf.\n");
        sb.append("FS-20170914-102500 : JXReport support export excel to pdf.\n");
        sb.append("FS-20170918-104000 : ExcelDocument setAllColumnsInOnePagePerSheet = true.\n");
        sb.append("FS-20171122-141000 : XReport support get/set user data.\n");
        sb.append("\t- JXReport support getKnSQL instead of get/set query in order to can pass parameters.\n");
        sb.append("FS-20180104-121500 : XReport refactor method createXMLExtractor and provide get/set xml encoding.\n");
        sb.append("FS-20180125-112000 : DataContent try to scrape list object by temporary copier in stead of directly used.\n");
        sb.append("FS-20180316-103000 : DocxDocument change save by default with threading process.\n");
        sb.append("FS-20180405-153500 : XReport support new engine convert word to pdf.\n");
        sb.append("\t- WordToPDF class added.\n");
        // The parent's definition comes first, so any entries from VersionAdapter precede this
        // class's block.
        return super.fetchDefinition()+sb.toString();
    }

    /**
     * Appends one line in "$Revision: ... $" form. Its identifier equals that of the newest entry
     * in fetchDefinition, so a new entry there should be matched by a change here.
     */
    public String fetchVersion() {
        return super.fetchVersion()+Version.class+"=$Revision: FS-20180405-153500 $\n";
    }
}
