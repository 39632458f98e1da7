/*
 * Fills a Word template with data through XDocReport and writes the result as docx, XHTML, PDF or
 * one image per page. Each export method resolves output and layout paths with inherited compose
 * helpers, loads the template with the Velocity or Freemarker engine, registers field metadata,
 * then fills a context from the "datasource" entry of the transient variables. The data itself
 * comes from processDataSource, which reads an XML file or XML text through XMLExtractor, or else
 * falls back to a user-supplied map. For PDF, the global variable XDOC2PDF_CONVERTER picks the
 * conversion backend at run time. Command-line options parsed in readArguments set the list
 * fields, XML depth, images and PDF passwords used later by these steps.
 */
package com.fs.dev.report;

import com.aspose.words.ImageSaveOptions;
import com.aspose.words.SaveFormat;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dom.XMLExtractor;

import fr.opensagres.xdocreport.converter.ConverterTypeTo;
import fr.opensagres.xdocreport.converter.ConverterTypeVia;
import fr.opensagres.xdocreport.converter.Options;
import fr.opensagres.xdocreport.core.document.SyntaxKind;
import fr.opensagres.xdocreport.document.IXDocReport;
import fr.opensagres.xdocreport.document.images.FileImageProvider;
import fr.opensagres.xdocreport.document.registry.XDocReportRegistry;
import fr.opensagres.xdocreport.template.IContext;
import fr.opensagres.xdocreport.template.TemplateEngineKind;
import fr.opensagres.xdocreport.template.formatter.FieldsMetadata;
import fr.opensagres.xdocreport.template.formatter.NullImageBehaviour;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.converter.pdf.PdfOptions;

/**
 * Every constructor ends in initialize, directly or through the String constructor, so each
 * instance starts with a docx extension and type and with no default connection.
 */
public class XReport  extends  JReport{
	
	/**
	 * Accepted values for setKind; the export methods compare only against "freemarker", so
	 * VELOCITY and any other value, null included, select Velocity.
	 */
	public static final String VELOCITY = "velocity";
	public static final String FREEMARKER = "freemarker";

	/**
	 * Template engine name read by every export method when loading the template; defaults to
	 * Velocity.
	 */
	private String kind =  "velocity";
	/**
	 * Comma-separated field names that composeMetaData registers as list fields; parts are not
	 * trimmed, so "a, b" registers " b" with its leading space, while blank parts are skipped.
	 */
	private String fieldsList = null;
	/**
	 * Maps a template image field name to an image file path; keys become image fields in
	 * composeMetaData and existing files are bound in composeContext.
	 */
	private Map<String, String> imagesList  = null;
	/**
	 * Maps an image name to the field name passed with it to addFieldAsImage.
	 */
	private Map<String, String> imagesFieldList = null;
	/**
	 * When non-blank, turns on the PDF password configuration in the XDocToPDF path; the other PDF
	 * paths receive it as it stands, null included.
	 */
	private String userPassword = null;
	/**
	 * Holds a fixed default, so an owner password reaches each PDF converter unless
	 * setOwnerPassword is called with null.
	 */
	private String ownerPassword = "OWNER_PASSWORD";
	/**
	 * Map returned as the data source when neither an XML file nor XML text is set.
	 */
	private Map<String, Object> userdata = null;
	/**
	 * Nesting depth handed to each new XMLExtractor; set by the -depth option.
	 */
	private int depth = 3;
	/**
	 * Encoding handed to each new XMLExtractor; null unless setXMLEncoding is called.
	 */
	private String xmlEncoding = null;
	
	/**
	 * Delegates with the id "XReport", which in turn runs initialize.
	 */
	public XReport(){
		this("XReport");
	}

	public XReport(JReportTemplate reporter){
		super(reporter);
		initialize();
	}

	public XReport(String id){
		super(id);
		initialize();
	}

	public XReport(String id, JReportTemplate template){
		super(id, template);
		initialize();
	}

	public XReport(String id, String reportable){
		super(id, reportable);
		initialize();
	}
	

	/**
	 * With arguments, runs the report without a connection pool; with none, prints the base usage
	 * followed by the options added here. Any failure is printed to standard error, with the
	 * vendor error code for SQL failures.
	 */
	public static void main(String[] args){
		try{
	        if(args.length>0){
	            XReport report = new XReport();
	            report.setConnectionPool(false);
	            report.runApplication(args);
	        }else{
	        	JReport.usage(XReport.class);
	        	usageXInfo();
	        }
		}catch(Throwable ex){
			ex.printStackTrace(System.err);
		    if(ex instanceof SQLException)
		    	System.err.println("ERROR CODE : "+((SQLException)ex).getErrorCode());
		}
	}
	
	/**
	 * Lists the options that readArguments handles on top of those of the superclass.
	 */
	public static void usageXInfo(){
		System.out.println("\t-fields\tset field as list");
		System.out.println("\t-depth\tset xml depth");
		System.out.println("\t-image\tadd image as field ex. mylogo=d:\\images\\logo.jpg");
		System.out.println("\t-user\t\tset user password protection");
		System.out.println("\t-owner\tset owner password protection");
		System.out.println("\t-imgmap   add image field list mapping");
	}
	
	/**
	 * Makes docx the default output extension and type.
	 */
	private void initialize(){
		setExtension(".docx");
		setType("docx");	
		setDefaultConnection(false);
	}
	
	/**
	 * Builds the merge context. The two page-break snippets are declared as HTML in
	 * composeMetaData, so a template can place them as real breaks.
	 */
	protected void composeContext(IContext context, Object datasource){
		context.put("page_break_before","<p style=\"page-break-before:always;\"></p>");
		context.put("page_break_after","<p style=\"page-break-after:always;\"></p>");
		if(datasource!=null){
			// A map data source is spread into top-level names; entries with a null key or value
			// are skipped, so the template sees those names as absent.
			if(datasource instanceof Map){
				Map map = (Map)datasource;
				for(Object key : map.keySet()){
					Object value = map.get(key);
					if(key!=null && value!=null)
						context.put(key.toString(), value);
				}
			}else
				context.put("datasource", datasource);
		}
		// Example: imagesList {logo=d:\logo.jpg} binds "logo" to that file only if it exists on
		// disk; otherwise "logo" stays unbound and the RemoveImageTemplate behaviour set in
		// composeMetaData applies.
		if(getImagesList()!=null && !getImagesList().isEmpty()){
			for(String img : getImagesList().keySet()){
				if(img==null || img.trim().length()<=0)
					continue;
				String imgfile = getImagesList().get(img);
				if(imgfile==null || imgfile.trim().length()<=0)
					continue;
				File file = new File(imgfile);
				if(file.exists()){
					context.put(img, new FileImageProvider(file));
				}
			}
		}
	}
	
	/**
	 * Declares how template fields are treated during the merge: page-break snippets as HTML,
	 * named fields as lists, and image map keys as images. Each source is read separately, so a
	 * name can be registered by more than one of them.
	 */
	protected void composeMetaData(IXDocReport report, List<String> fields){
		// Obtained through an overridable hook so that subclasses can supply their own metadata.
		FieldsMetadata metadata = createFieldsMetadata(report);
		// HTML syntax makes the snippet render as markup instead of literal text.
		metadata.addFieldAsTextStyling("page_break_before", SyntaxKind.Html,true);
		metadata.addFieldAsTextStyling("page_break_after", SyntaxKind.Html,true);
		// Fields come from createMetaData, which returns null in this class, so this loop runs
		// only when a subclass overrides it.
		if(fields!=null){
			if(metadata==null)
				metadata = report.createFieldsMetadata();
			for(String f : fields){
				if(f==null || f.trim().length()<=0)
					continue;				
				metadata.addFieldAsList(f);
			}
		}
		if(getFieldsList()!=null && getFieldsList().trim().length()>0){
			if(metadata==null)
				metadata = report.createFieldsMetadata();
			// Example: "items,lines" registers two list fields, "items" and "lines".
			String[] fs = getFieldsList().split(",");
			for(String s : fs){
				if(s==null || s.trim().length() <=0)
					continue;
				metadata.addFieldAsList(s);
			}
		}
		if(getImagesList()!=null && !getImagesList().isEmpty()){
			if(metadata==null)
				metadata = report.createFieldsMetadata();
			for(String img : getImagesList().keySet()){
				if(img==null || img.trim().length()<=0)
					continue;
				// RemoveImageTemplate drops the placeholder image when no provider is bound for
				// the field.
				metadata.addFieldAsImage(img, NullImageBehaviour.RemoveImageTemplate);
			}
		}
		if(getImagesFieldList()!=null && !getImagesFieldList().isEmpty()){
			if(metadata==null)
				metadata = report.createFieldsMetadata();
			for(String img : getImagesFieldList().keySet()){
				if(img==null || img.trim().length()<=0)
					continue;
				// Here the declared field name comes from the map value rather than the key.
				metadata.addFieldAsImage(img, getImagesFieldList().get(img), NullImageBehaviour.RemoveImageTemplate);
			}
		}
	}
	
	/**
	 * Picks the data source in this order: an XML file, then non-blank XML text, then the user
	 * data map, then a new empty map. When XML is used, the extractor's root attributes are
	 * returned and the user data map is not consulted.
	 */
	protected Map<String, Object> composeXMLDataSource(Connection connection, Map transientVar)  throws Exception{
		Map<String, Object> result = getUserData();
		// Ensures the caller always receives a map, even when no source was configured.
		if(result==null)
			result = new HashMap<String, Object>();
		if(getXmlFile()!=null){			
			Trace.info(this, "reading : "+getXmlFile());
			XMLExtractor dom = createXMLExtractor();
			dom.loadXML(new FileInputStream(getXmlFile()));
			Trace.debug(this, dom.getRootAttributes());
			return dom.getRootAttributes();
		}else if(getXmlContents()!=null && getXmlContents().trim().length()>0){
			XMLExtractor dom = createXMLExtractor();
			dom.loadXML(getXmlContents());
			Trace.debug(this, dom.getRootAttributes());
			return dom.getRootAttributes();
		}
		return result;
	}
	
	protected FieldsMetadata createFieldsMetadata(IXDocReport report){
		return report.createFieldsMetadata();
	}
	
	/**
	 * A new extractor is built on each call, so depth and encoding changes made between reports
	 * take effect.
	 */
	protected XMLExtractor createXMLExtractor(){
		XMLExtractor dom = new XMLExtractor(getDepth());
		dom.setConverter(0);
		dom.setEncoding(getXMLEncoding());
		return dom;
	}
		
	/**
	 * Saves the document as images when the output file name ends in png, jpg, jpeg or bmp
	 * (case-insensitive); returns false for any other extension so the caller saves it as a
	 * document. Example: "/r/a.png" with 3 pages writes page 0 to a.png, then a_1.png and a_2.png.
	 */
	protected boolean TryToSaveAsImageFile(DocxDocument docx, File outfile) throws Exception{
		String filename = "";
		String ext = "";
		String outfilename = outfile.getAbsolutePath();
		
		// Without a dot after the first character, ext stays empty and no image format matches.
		int index = outfilename.lastIndexOf(".");
		if(index>0){
			ext = outfilename.substring(index+1);
			filename = outfilename.substring(0, index);
		}
		
		// image save formats: 101 = png, 104 = jpeg, 102 = bmp
		if("png".equalsIgnoreCase(ext)){
			ImageSaveOptions opt = new ImageSaveOptions(SaveFormat.PNG);
			// One page per save; the page index chooses which page is rendered.
			opt.setPageCount(1);
			// PNG and BMP are rendered at 300 dpi, while JPEG sets maximum quality and leaves the
			// resolution at its default.
			opt.setResolution(300.0f);
			opt.setPageIndex(0);
			docx.save(outfilename, opt);
			
			// Starts at 1 because page 0 was already written to the requested file name.
			int isz = docx.getPageCount();
			for(int i=1; i < isz; i++) {
				opt.setPageIndex(i);
				String imgfile = filename+"_"+i+".png";			
				docx.save(imgfile, opt);
				System.out.println("saving as : "+imgfile);
			}
			return true;
		}else if("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext)){
			ImageSaveOptions opt = new ImageSaveOptions(SaveFormat.JPEG);
			opt.setPageCount(1);
			opt.setJpegQuality(100);
			opt.setPageIndex(0);
			docx.save(outfilename, opt);
			
			int isz = docx.getPageCount();
			for(int i=1; i < isz; i++) {
				opt.setPageIndex(i);
				String imgfile = filename+"_"+i+".jpg";			
				docx.save(imgfile, opt);
				Trace.debug(this, "saving as : "+imgfile);
			}
			return true;
		}else if("bmp".equalsIgnoreCase(ext)){			
			ImageSaveOptions opt = new ImageSaveOptions(SaveFormat.BMP);
			opt.setPageCount(1);
			opt.setResolution(300.0f);
			opt.setPageIndex(0);
			docx.save(outfilename, opt);
			
			int isz = docx.getPageCount();
			for(int i=1; i < isz; i++) {
				opt.setPageIndex(i);
				String imgfile = filename+"_"+i+".bmp";			
				docx.save(imgfile, opt);
				Trace.debug(this, "saving as : "+imgfile);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Parses "name=field" at the first '='; text without '=' or starting with '=' is ignored.
	 * Example: "logo=img.pic" maps logo to img.pic, and further '=' signs stay in the value.
	 */
	public void addImagesFieldList(String imageKeyAndField){
		int idx = imageKeyAndField.indexOf("=");
		if(idx>0){
			String name = imageKeyAndField.substring(0, idx);
			String value = imageKeyAndField.substring(idx+1);
			addImagesFieldList(name, value);
		}
	}
	
	/**
	 * Null parts are ignored; a repeated name replaces the earlier mapping.
	 */
	public void addImagesFieldList(String imageName, String imageFieldName){
		if(imageName==null || imageFieldName==null)
			return;
		if(imagesFieldList==null)
			imagesFieldList = new HashMap<String, String>();
		imagesFieldList.put(imageName, imageFieldName);
	}
	
	/**
	 * Parses "name=path" in the same way, as in the -image example "mylogo=d:\images\logo.jpg".
	 */
	public void addImagesFile(String imageKeyAndFile){
		int idx = imageKeyAndFile.indexOf("=");
		if(idx>0){
			String name = imageKeyAndFile.substring(0, idx);
			String value = imageKeyAndFile.substring(idx+1);
			addImagesList(name, value);
		}
	}
	
	/**
	 * Null parts are ignored; a repeated image name replaces the earlier path.
	 */
	public void addImagesList(String imageName, String imageFile){
		if(imageName==null || imageFile==null)
			return;
		if(imagesList==null)
			imagesList = new HashMap<String, String>();
		imagesList.put(imageName, imageFile);
	}
	
	/**
	 * Hook that supplies list field names to composeMetaData; null here means there are none.
	 */
	public List<String> createMetaData(){
			return null;
	}
	
	public String createXML(Connection connection, Map transientVar) throws Exception{
			return null;
	}
			
	/**
	 * Merges the template and converts the result to PDF, or to page images when the output name
	 * has an image extension. When docFile is set, it becomes the output, the returned URL becomes
	 * its file URI, missing parent folders are created, and the intermediate docx is written next
	 * to it with ".tmp.docx" appended; otherwise both files are derived from the composed print
	 * path.
	 */
	public String exportDocToPDF(Connection connection, Map transientVar) throws Exception{
		String reportName = composeReportName(getProgramid(), getUserid(), getUserBranch());
		String layoutFile = composeLayoutFile(getRealPath(), getProgramid());
		String printPath = composePrintPath(getRealPath(), getOutPath(), reportName, getUserid(), getUserBranch());
		String reportUrl = composeReportURL(getUrlPath(), getReportPath(), reportName, getUserid(), getUserBranch())+".pdf";
		String outFile = printPath+".pdf";
		String outDocFile = printPath+".docx";
		setOutputFile(outFile);
		File outfile = null;
		File outdocfile = null;
		if(getDocFile()!=null && getDocFile().trim().length()>0){
			outfile = new File(getDocFile());
			setOutputFile(getDocFile());
			reportUrl = outfile.toURI().toString();
			
			// output as output file
			File pfile = outfile.getParentFile();
			if(pfile!=null && !pfile.exists()){
				pfile.mkdirs();
			}
			
			// tmp docx file
			outdocfile = new File(getDocFile()+".tmp.docx");
		}else{
			outfile = new File(outFile);
			
			// tmp docx file
			outdocfile = new File(outDocFile);
		}
		Trace.debug(this,"reportName="+reportName+",layoutFile="+layoutFile+",printPath="+printPath+",reportUrl="+reportUrl);
		File infile = null;
		// An explicit layout file wins over the one composed from the real path and program id.
		if(getLayoutFile()!=null && getLayoutFile().trim().length()>0){
			infile = new File(getLayoutFile());
		}else{
			infile = new File(layoutFile);
		}			
		// The check happens before any output file is opened, so a missing template leaves nothing
		// written.
		if(!infile.exists()){
			throw new Exception("Layout file '"+infile.getAbsolutePath()+"' not found ");
		}
		InputStream in = new FileInputStream(infile);
		
		TemplateEngineKind engine = TemplateEngineKind.Velocity;
		if("freemarker".equals(getKind()))
			engine = TemplateEngineKind.Freemarker;
		IXDocReport report = XDocReportRegistry.getRegistry().loadReport(in, engine);
		// Metadata is registered before the context is created and the template is processed, so
		// list and image fields are known at merge time.
		composeMetaData(report, createMetaData());
		IContext context = report.createContext();
		// transientVar must not be null; only its "datasource" entry is used here.
		composeContext(context, transientVar.get("datasource"));
		
		// Compared case-insensitively against XDocToPDF, DocxToPDF and WordToPDF; any other value,
		// or none, takes the last branch.
		Object converter = GlobalVariable.getVariable("XDOC2PDF_CONVERTER");
		Trace.debug(this,"output="+outfile.getAbsolutePath()+", with XDOC2PDF_CONVERTER="+converter);
		// Converts directly via XWPF to PDF, with the custom font provider; password protection is
		// configured only for a non-blank user password.
		if(converter!=null && "XDocToPDF".equalsIgnoreCase(converter.toString())){
			OutputStream out = new FileOutputStream(outfile);
			Options options = Options.getTo(ConverterTypeTo.PDF).via(ConverterTypeVia.XWPF);
			PdfOptions subOptions = PdfOptions.create();
			if(getUserPassword()!=null && getUserPassword().trim().length()>0){
				PDFConfigure config = new PDFConfigure();
				config.setUserPassword(getUserPassword());
				config.setOwnerPassword(getOwnerPassword());
				subOptions.setConfiguration(config);
			}
			subOptions.fontProvider(new XFontProvider());
			options.subOptions(subOptions);
			try (out) {
				report.convert(context, options, out);
			}
		}else if(converter!=null && "DocxToPDF".equalsIgnoreCase(converter.toString())){			
			// Merges into memory and hands the docx bytes to the DocxToPDF converter, which saves
			// the PDF.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			report.process(context, bout);
			InputStream ins = new ByteArrayInputStream(bout.toByteArray());
			DocxToPDF xdoc = new DocxToPDF(ins);
			xdoc.setUserPassword(getUserPassword());
			xdoc.setOwnerPassword(getOwnerPassword());
			if(outfile!=null){
				xdoc.save(outfile.getAbsolutePath());
			}
		}else if(converter!=null && "WordToPDF".equalsIgnoreCase(converter.toString())){			
			// Same in-memory merge as above, but converted through WordToPDF.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			report.process(context, bout);
			InputStream ins = new ByteArrayInputStream(bout.toByteArray());
			WordToPDF word = new WordToPDF(ins);
			word.setUserPassword(getUserPassword());
			word.setOwnerPassword(getOwnerPassword());
			if(outfile!=null){
				word.save(outfile.getAbsolutePath());
			}
		}else{
			// 3rd party convert document to pdf
			Object converterStyle = GlobalVariable.getVariable("XDOC2PDF_CONVERT_STYLE");

			Trace.debug(this,"Using 3rd party convert document to pdf, style = "+converterStyle);
			// TEMP or TEMPORARY writes the merged docx to disk and reads it back before
			// converting; any other style converts straight from memory.
			if(converterStyle!=null && ("TEMP".equalsIgnoreCase(converterStyle.toString()) || "TEMPORARY".equalsIgnoreCase(converterStyle.toString()))){
				OutputStream out = new FileOutputStream(outdocfile);
				
				// generate output to tmp docx file
				try (out) {
					report.process(context, out);
				}

				// read tmp docx file and convert to pdf
				DocxDocument docx;
				try (InputStream ins = new FileInputStream(outdocfile.getAbsolutePath())) {
					docx = new DocxDocument(ins);
				}
				docx.setUserPassword(getUserPassword());
				docx.setOwnerPassword(getOwnerPassword());
				// Image output is used when the extension matches; otherwise the document is saved
				// to the output path.
				if(!TryToSaveAsImageFile(docx, outfile))
					docx.save(outfile.getAbsolutePath());
			}else{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				report.process(context, bout);
				InputStream ins = new ByteArrayInputStream(bout.toByteArray());
				Trace.debug(this,"output byte array = "+bout.toByteArray().length);
				DocxDocument docx = new DocxDocument(ins);
				if(docx!=null && outfile!=null){
					docx.setUserPassword(getUserPassword());
					docx.setOwnerPassword(getOwnerPassword());
					if(!TryToSaveAsImageFile(docx, outfile))
						docx.save(outfile.getAbsolutePath());
				}
			}
		}
		Trace.debug(this,"outputFile="+outfile.getAbsolutePath());
	
		return reportUrl;
	}
	
	/**
	 * Uses the same output and layout resolution as exportDocToPDF but writes the merged docx
	 * straight to the output file, with no conversion step.
	 */
	public String exportToDocx(Connection connection, Map transientVar) throws Exception{
		String reportName = composeReportName(getProgramid(), getUserid(), getUserBranch());
		String layoutFile = composeLayoutFile(getRealPath(), getProgramid());
		String printPath = composePrintPath(getRealPath(), getOutPath(), reportName, getUserid(), getUserBranch());
		String reportUrl = composeReportURL(getUrlPath(), getReportPath(), reportName, getUserid(), getUserBranch())+".docx";
		String outFile = printPath+".docx";
		setOutputFile(outFile);
		File outfile = null;
		if(getDocFile()!=null && getDocFile().trim().length()>0){
			outfile = new File(getDocFile());
			setOutputFile(getDocFile());
			reportUrl = outfile.toURI().toString();
			
			// output as output file
			File pfile = outfile.getParentFile();
			if(pfile!=null && !pfile.exists()){
				pfile.mkdirs();
			}
		}else{
			outfile = new File(outFile);
		}
		Trace.debug(this,"reportName="+reportName+",layoutFile="+layoutFile+",printPath="+printPath+",reportUrl="+reportUrl);
		File infile = null;
		if(getLayoutFile()!=null && getLayoutFile().trim().length()>0){
			infile = new File(getLayoutFile());
		}else{
			infile = new File(layoutFile);
		}			
		if(!infile.exists()){
			throw new Exception("Layout file '"+infile.getAbsolutePath()+"' not found ");
		}
		InputStream in = new FileInputStream(infile);
		
		TemplateEngineKind engine = TemplateEngineKind.Velocity;
		if("freemarker".equals(getKind()))
			engine = TemplateEngineKind.Freemarker;
		IXDocReport report = XDocReportRegistry.getRegistry().loadReport(in, engine);
		composeMetaData(report, createMetaData());
		IContext context = report.createContext();
		composeContext(context, transientVar.get("datasource"));		
		OutputStream out = new FileOutputStream(outfile);
		try (out) {
			report.process(context, out);
		}
		Trace.debug(this,"outputFile="+outfile.getAbsolutePath());
	
		return reportUrl;
	}
	
	/**
	 * Uses the same path resolution, then converts the merged document to XHTML via XWPF into the
	 * output file.
	 */
	public String exportToHTML(Connection connection, Map transientVar) throws Exception{
		String reportName = composeReportName(getProgramid(), getUserid(), getUserBranch());
		String layoutFile = composeLayoutFile(getRealPath(), getProgramid());
		String printPath = composePrintPath(getRealPath(), getOutPath(), reportName, getUserid(), getUserBranch());
		String reportUrl = composeReportURL(getUrlPath(), getReportPath(), reportName, getUserid(), getUserBranch())+".html";
		String outFile = printPath+".html";	
		setOutputFile(outFile);
		File outfile = null;
		if(getDocFile()!=null && getDocFile().trim().length()>0){
			outfile = new File(getDocFile());
			setOutputFile(getDocFile());
			reportUrl = outfile.toURI().toString();
			
			// output as output file
			File pfile = outfile.getParentFile();
			if(pfile!=null && !pfile.exists()){
				pfile.mkdirs();
			}
		}else{
			outfile = new File(outFile);
		}
		Trace.debug(this,"reportName="+reportName+",layoutFile="+layoutFile+",printPath="+printPath+",reportUrl="+reportUrl);
		File infile = null;
		if(getLayoutFile()!=null && getLayoutFile().trim().length()>0){
			infile = new File(getLayoutFile());
		}else{
			infile = new File(layoutFile);
		}			
		if(!infile.exists()){
			throw new Exception("Layout file '"+infile.getAbsolutePath()+"' not found ");
		}
		InputStream in = new FileInputStream(infile);
		
		TemplateEngineKind engine = TemplateEngineKind.Velocity;
		if("freemarker".equals(getKind()))
			engine = TemplateEngineKind.Freemarker;
		IXDocReport report = XDocReportRegistry.getRegistry().loadReport(in, engine);
		composeMetaData(report, createMetaData());
		IContext context = report.createContext();
		composeContext(context, transientVar.get("datasource"));
		
		OutputStream out = new FileOutputStream(outfile);
		Options options = Options.getTo(ConverterTypeTo.XHTML).via(ConverterTypeVia.XWPF);
		try (out) {
			report.convert(context, options, out);
		}
		Trace.debug(this,"outputFile="+outfile.getAbsolutePath());
	
		return reportUrl;
	}
	
	/**
	 * Routes by the layout file's extension. Example: "sales.xlsx" goes to exportXlsToPDF;
	 * "sales.docx" or a name with no usable dot goes to exportDocToPDF.
	 */
	public String exportToPDF(Connection connection, Map transientVar) throws Exception{
		String layoutFile = getLayoutFile();
		if(layoutFile == null || layoutFile.trim().length() <= 0){
			layoutFile = composeLayoutFile(getRealPath(), getProgramid());
		}
		String ext = null;
		int index = layoutFile.lastIndexOf(".");
		if(index>0){
			ext = layoutFile.substring(index+1);
		}
				
		if("xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext) ){			
			return exportXlsToPDF(connection, transientVar);
		}
		return exportDocToPDF(connection, transientVar);
	}
	
	/**
	 * Always throws; this report type offers no XLS export.
	 */
	public String exportToXLS(Connection connection, Map transientVar) throws Exception{
		throw new Exception("Not supported export to XLS");
	}
	
	/**
	 * Always throws; this report type offers no XML export.
	 */
	public String exportToXML(Connection connection, Map transientVar) throws Exception{
		throw new Exception("Not supported export to XML");
	}
	
	/**
	 * Returns null in this class, so xls or xlsx layouts yield a null URL unless a subclass
	 * overrides it.
	 */
	public String exportXlsToPDF(Connection connection, Map transientVar) throws Exception{
			return null;
	}
	
	public int getDepth(){
		return depth;
	}
	
	public String getFieldsList(){
		return fieldsList;
	}
	
	/**
	 * Creates an empty map lazily, so callers never receive null.
	 */
	public Map<String, String> getImagesFieldList(){
		if(imagesFieldList==null)
			imagesFieldList = new HashMap<String, String>();
		return imagesFieldList;
	}
	
	/**
	 * Creates an empty map lazily; this also resets a map cleared with setImagesList(null).
	 */
	public Map<String, String> getImagesList(){		
		if(imagesList==null)
			imagesList = new HashMap<String, String>();
		return imagesList;
	}
	
	public String getKind(){
		return kind;
	}
	
	public String getOwnerPassword(){
		return ownerPassword;
	}
	
	public Map<String, Object> getUserData(){
		return userdata;
	}
	
	public String getUserPassword(){
		return userPassword;
	}
	
	public String getXMLEncoding(){
		return xmlEncoding;
	}
	
	/**
	 * Entry point for data loading; the result is the map built by composeXMLDataSource.
	 */
	public Object processDataSource(Connection connection, Map transientVar) throws Exception{		
		return composeXMLDataSource(connection, transientVar);
	}
	
	/**
	 * The superclass parses first; each option recognised here then takes the next argument as its
	 * value. Example: "-depth 5" calls setDepth(5), and a non-numeric value throws
	 * NumberFormatException.
	 */
	@Override
	public void readArguments(String[] args) throws Exception{
		// A null array is ignored before the superclass sees it.
		if(args==null)
			return;
		super.readArguments(args);
		
		String para;
		int isz = args.length;
		// Values are not skipped, so each value is also tested as an option name; an option given
		// as the last argument has no value and is ignored.
		for(int i=0; i < isz ; i++) {
			para = args[i];
			if(para.equalsIgnoreCase("-fields")){
				if(args.length > (i+1))
					setFieldsList(args[i+1]);
			}else if(para.equalsIgnoreCase("-depth")){
				if(args.length > (i+1))
					setDepth(Integer.parseInt(args[i+1]));
			}else if(para.equalsIgnoreCase("-image")){
				if(args.length > (i+1))
					addImagesFile(args[i+1]);
			}else if(para.equalsIgnoreCase("-user")){
				if(args.length > (i+1))
					setUserPassword(args[i+1]);
			}else if(para.equalsIgnoreCase("-owner")){
				if(args.length > (i+1))
					setOwnerPassword(args[i+1]);
			}else if(para.equalsIgnoreCase("-imgmap")){
				if(args.length > (i+1))
					addImagesFieldList(args[i+1]);
			}
		}
	}
	
	public void setDepth(int depth){
		this.depth = depth;
	}
	
	public void setFieldsList(String fieldsList){
		this.fieldsList = fieldsList;
	}
	
	/**
	 * Replaces the whole map; null makes the next getImagesList call start a new empty map.
	 */
	public void setImagesList(Map<String, String> imagesList){
		this.imagesList = imagesList;
	}

	/**
	 * Only the exact lowercase "freemarker" switches to the Freemarker engine.
	 */
	public void setKind(String kind){
		this.kind = kind;
	}
	
	public void setOwnerPassword(String ownerPassword){
		this.ownerPassword = ownerPassword;
	}
	
	/**
	 * Used as the data source only when no XML file or XML text is configured.
	 */
	public void setUserData(Map<String, Object> datas){
		this.userdata = datas;
	}
	
	public void setUserPassword(String userPassword){
		this.userPassword = userPassword;
	}
	
	/**
	 * Applied to each XMLExtractor created after this call.
	 */
	public void setXMLEncoding(String encoding){
		this.xmlEncoding = encoding;
	}
	
	
}
