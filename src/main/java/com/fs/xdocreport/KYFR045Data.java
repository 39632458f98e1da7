/*
 * Holds one record of named, typed members, fills it from a request bean or a result-set row, and
 * turns query rows into report data. initialize declares each member's SQL type and maps it to a
 * bean field of the same name. obtain copies those fields in from a request bean, and fetchResult
 * reads them from a row using either the Thai or the English name columns. collect runs the
 * collect query and stores two things per row: a new instance, and a map of that instance's
 * members plus four fixed one-entry lists. The retrieve helpers add comma-joined broker,
 * account-type and related-person data for a card id, most of them keyed on the lang member.
 * CreateHLOCKTEMP turns the expiry members into a filtered temporary copy of hlock, and
 * fetchResultXdoc and addXdocMember declare members at run time.
 */
package com.fs.xdocreport;

import com.fs.bean.EntityData;
import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every value lives in the inherited member store keyed by name. The getters and setters below are
 * thin wrappers over getString, getDate, getBigDecimal and setMember, and members added by
 * fetchResultXdoc need no accessor at all.
 */
public class KYFR045Data extends BeanData{
	/**
	 * Used only by CreateHLOCKTEMP, which calls getBankDate on formatted dates and parses yyyyMMdd
	 * strings back into SQL dates.
	 */
	private BeanUtility butil = new BeanUtility();
	/**
	 * Used only by CreateHLOCKTEMP, which formats the expiry dates once with the default pattern,
	 * to compare and shift them, and once with yyyyMMdd, for the SQL cutoff.
	 */
	private BeanFormat bformat = new BeanFormat();
	/**
	 * Declares each member with its JDBC type and maps it under the same name. obtain looks every
	 * field up through mapper, so a new member needs a map call here as well as a line in obtain,
	 * or it will not be copied from a request bean.
	 */
	protected void initialize(){
		super.initialize();
		setTable("mktd");
		addSchema("lang", Types.CHAR);
		addSchema("teamid", Types.CHAR);
		addSchema("fromcustcode", Types.CHAR);
		addSchema("tocustcode", Types.CHAR);
		addSchema("custcode", Types.CHAR);
		addSchema("occupationtname", Types.CHAR);
		addSchema("occupationename", Types.CHAR);	
		addSchema("politicaltname", Types.CHAR);
		addSchema("politicalename", Types.CHAR);
		// salary and spsalary are the only DECIMAL members. obtain reads them with asBigDecimal,
		// while fetchResult reads the column as text and converts it through stringToBigDecimal.
		addSchema("salary", Types.DECIMAL);
		addSchema("sppoliticaltname", Types.CHAR);
		addSchema("sppoliticalename", Types.CHAR);
		addSchema("spsalary", Types.DECIMAL);
		addSchema("spoccupationtname", Types.CHAR);
		addSchema("spoccupationename", Types.CHAR);
		addSchema("launderflag", Types.CHAR);
		addSchema("launderyear", Types.CHAR);
		addSchema("laundermemo", Types.CHAR);
		addSchema("personbenefitflag", Types.CHAR);
		addSchema("personctrlflag", Types.CHAR);
		addSchema("personauthflag", Types.CHAR);
		addSchema("branch", Types.CHAR);
		addSchema("branchtname", Types.CHAR);
		addSchema("branchename", Types.CHAR);
		addSchema("mktid", Types.CHAR);
		addSchema("mkttname", Types.CHAR);
		addSchema("mktename", Types.CHAR);
		addSchema("ctelno", Types.CHAR);
		addSchema("lfullname", Types.CHAR);
		addSchema("efullname", Types.CHAR);
		addSchema("comptname", Types.CHAR);
		addSchema("compename", Types.CHAR);
		addSchema("position", Types.CHAR);
		addSchema("spcomptname", Types.CHAR);
		addSchema("spcompename", Types.CHAR);
		addSchema("spposition", Types.CHAR);
		addSchema("birthcountry", Types.CHAR);
		addSchema("investsource", Types.CHAR);
		addSchema("addr1", Types.CHAR);
		addSchema("addr2", Types.CHAR);
		addSchema("addr3", Types.CHAR);
		addSchema("zipcode", Types.CHAR);
		addSchema("telno1", Types.CHAR);
		addSchema("bentname", Types.CHAR);
		addSchema("benename", Types.CHAR);
		addSchema("cttname", Types.CHAR);
		addSchema("ctename", Types.CHAR);
		addSchema("athtname", Types.CHAR);
		addSchema("athename", Types.CHAR);
		addSchema("athrelation", Types.CHAR);
		addSchema("sptelno1", Types.CHAR);
		addSchema("sptname", Types.CHAR);
		addSchema("spename", Types.CHAR);
		addSchema("sptsurname", Types.CHAR);
		addSchema("spesurname", Types.CHAR);
		// The two expiry dates are the only inputs CreateHLOCKTEMP uses to build its effdate and
		// enddate filter. obtain defaults the second to the first when it is missing.
		addSchema("fromlineexpire", Types.DATE);
		addSchema("tolineexpire", Types.DATE);
		map("fromlineexpire", "fromlineexpire");
		map("tolineexpire", "tolineexpire");	
		map("custcode", "custcode");		
		map("occupationtname", "occupationtname");
		map("occupationename", "occupationename");		
		map("politicaltname", "politicaltname");
		map("politicalename", "politicalename");	
		map("salary", "salary");
		map("sppoliticaltname", "sppoliticaltname");
		map("sppoliticalename", "sppoliticalename");			
		map("spsalary", "spsalary");
		map("spoccupationtname", "spoccupationtname");
		map("spoccupationename", "spoccupationename");	
		map("launderflag", "launderflag");
		map("launderyear", "launderyear");
		map("laundermemo", "laundermemo");
		map("personbenefitflag", "personbenefitflag");
		map("personctrlflag", "personctrlflag");
		map("personauthflag", "personauthflag");
		map("branch", "branch");
		map("branchtname", "branchtname");
		map("branchename", "branchename");
		map("mktid", "mktid");
		map("mkttname", "mkttname");
		map("mktename", "mktename");
		map("ctelno", "ctelno");
		map("lfullname", "lfullname");
		map("efullname", "efullname");
		map("comptname", "comptname");
		map("compename", "compename");		
		map("position", "position");
		map("spcomptname", "spcomptname");
		map("spcompename", "spcompename");		
		map("spposition", "spposition");
		map("birthcountry", "birthcountry");
		map("investsource", "investsource");
		map("addr1", "addr1");
		map("addr2", "addr2");
		map("addr3", "addr3");
		map("zipcode", "zipcode");
		map("telno1", "telno1");
		map("bentname", "bentname");
		map("benename", "benename");
		map("cttname", "cttname");
		map("ctename", "ctename");
		map("athtname", "athtname");
		map("athename", "athename");
		map("athrelation", "athrelation");
		map("sptelno1", "sptelno1");
		map("sptname", "sptname");
		map("spename", "spename");
		map("sptsurname", "sptsurname");
		map("spesurname", "spesurname");		
		
		// Team and customer-code range members. fetchResult never sets them, so they are filled
		// only by obtain or by their setters, as main does for the code range.
		map("teamid", "teamid");
		map("fromcustcode", "fromcustcode");
		map("tocustcode", "tocustcode");
		
		// The four custacct members hold '0' or '1' flags written by retrieveCustacct. investtype
		// and the two investexp members are read from the row by fetchResult in both languages.
		addSchema("investtype", Types.CHAR);
		addSchema("investexpflag", Types.CHAR);
		addSchema("investexpyear", Types.CHAR);
		addSchema("custacct1", Types.CHAR);
		addSchema("custacctH", Types.CHAR);
		addSchema("custacctF", Types.CHAR);		
		addSchema("custacctOther", Types.CHAR);
		
		map("investtype", "investtype");
		map("investexpflag", "investexpflag");
		map("investexpyear", "investexpyear");
		map("custacct1", "custacct1");
		map("custacctH", "custacctH");
		map("custacctF", "custacctF");	
		map("custacctOther", "custacctOther");
		
		// Comma-joined investment sources gathered by retrieveBen and retrieveCtrl. otherbroker
		// holds the comma-joined broker list built by retrieveCustacct or retrieveBrk.
		addSchema("psnBinvestsource", Types.CHAR);
		addSchema("psnCinvestsource", Types.CHAR);
		addSchema("otherbroker", Types.CHAR);
		
		map("psnBinvestsource", "psnBinvestsource");
		map("psnCinvestsource", "psnCinvestsource");
		map("otherbroker", "otherbroker");
		
		// Read with rs.getDate in both branches of fetchResult. It is the only value that method
		// reads as a typed date.
		addSchema("nextreviewdate", Types.DATE);
		map("nextreviewdate", "nextreviewdate");
		
		// enablebuy, lockbuydate and bymonth are never read from a result set here. They come only
		// from obtain or their setters, as main does.
		addSchema("enablebuy",Types.CHAR);
		 map("enablebuy","enablebuy");
		 
		addSchema("lockbuydate", Types.DATE);
		map("lockbuydate","lockbuydate");
		
		// Declared VARCHAR, while every other text member in this class is CHAR.
		addSchema("bymonth",Types.VARCHAR);
		map("bymonth","bymonth");
		
		// lang chooses which name columns fetchResult reads and which name expressions
		// retrieveAuthen, retrieveBen and retrieveCtrl select and store.
		map("lang", "lang");
		

	}
    /**
     * Appends this class's revision line to the parent's string, newline-terminated, so each level
     * of the hierarchy contributes one line.
     */
    public String fetchVersion(){
        return super.fetchVersion() + KYFR045Data.class+"=$Revision$" + "\n";
    }
    
    public String getCustcode(){
    	return getString("custcode");
    }
    
    public void setCustcode(String newCustcode){
    	setMember("custcode", newCustcode);
    }
    
    public String getOccupationtname(){
    	return getString("occupationtname");
    }
    
    public void setOccupationtname(String newOccupationtname){
    	setMember("occupationtname", newOccupationtname);
    }    
    
    public String getOccupationename(){
    	return getString("occupationename");
    }
    
    public void setOccupationename(String newOccupationename){
    	setMember("occupationename", newOccupationename);
    }    
    
    public String getPoliticaltname(){
    	return getString("politicaltname");
    }
    
    public void setPoliticaltname(String newPoliticaltname){
    	setMember("politicaltname", newPoliticaltname);
    }    
    
    public String getPoliticalename(){
    	return getString("politicalename");
    }
    
    public void setPoliticalename(String newPoliticalename){
    	setMember("politicalename", newPoliticalename);
    }    
    
    /**
     * Returns the value set by obtain, or by fetchResult after converting the salary column from
     * its text form.
     */
    public BigDecimal getSalary(){
    	return getBigDecimal("salary");
    }
    
    public void setSalary(BigDecimal newSalary){
    	setMember("salary", newSalary);
    }     
    
    public String getSppoliticaltname(){
    	return getString("sppoliticaltname");
    }
    
    public void setSppoliticaltname(String newSppoliticaltname){
    	setMember("sppoliticaltname", newSppoliticaltname);
    }    
    
    public String getSppoliticalename(){
    	return getString("sppoliticalename");
    }
    
    public void setSppoliticalename(String newSppoliticalename){
    	setMember("sppoliticalename", newSppoliticalename);
    }    
    
    public BigDecimal getSpsalary(){
    	return getBigDecimal("spsalary");
    }
    
    public void setSpsalary(BigDecimal newSpsalary){
    	setMember("spsalary", newSpsalary);
    }  
    
    public String getSpoccupationtname(){
    	return getString("spoccupationtname");
    }
    
    public void setSpoccupationtname(String newSpoccupationtname){
    	setMember("spoccupationtname", newSpoccupationtname);
    }    
    
    public String getSpoccupationename(){
    	return getString("spoccupationename");
    }
    
    public void setSpoccupationename(String newSpoccupationename){
    	setMember("spoccupationename", newSpoccupationename);
    }      
    
    public String getLaunderflag(){
    	return getString("launderflag");
    }
    
    public void setLaunderflag(String newLaunderflag){
    	setMember("launderflag", newLaunderflag);
    }  
    
    public String getLaunderyear(){
    	return getString("launderyear");
    }
    
    public void setLaunderyear(String newLaunderyear){
    	setMember("launderyear", newLaunderyear);
    }   
    
    public String getLaundermemo(){
    	return getString("laundermemo");
    }
    
    public void setLaundermemo(String newLaundermemo){
    	setMember("laundermemo", newLaundermemo);
    }      
    
    public String getPersonbenefitflag(){
    	return getString("personbenefitflag");
    }
    
    public void setPersonbenefitflag(String newPersonbenefitflag){
    	setMember("personbenefitflag", newPersonbenefitflag);
    }     
    
    public String getPersonctrlflag(){
    	return getString("personctrlflag");
    }
    
    public void setPersonctrlflag(String newPersonctrlflag){
    	setMember("personctrlflag", newPersonctrlflag);
    }        
    
    public String getPersonauthflag(){
    	return getString("personauthflag");
    }
    
    public void setPersonauthflag(String newPersonauthflag){
    	setMember("personauthflag", newPersonauthflag);
    }  
    
    public String getBranch(){
    	return getString("branch");
    }
    
    public void setBranch(String newBranch){
    	setMember("branch", newBranch);
    }      
    
    public String getBranchtname(){
    	return getString("branchtname");
    }
    
    public void setBranchtname(String newBranchtname){
    	setMember("branchtname", newBranchtname);
    }       
    
    public String getBranchename(){
    	return getString("branchename");
    }
    
    public void setBranchename(String newBranchename){
    	setMember("branchename", newBranchename);
    }    
    
    public String getMktid(){
    	return getString("mktid");
    }
    
    public void setMktid(String newMktid){
    	setMember("mktid", newMktid);
    }     
    
    public String getMkttname(){
    	return getString("mkttname");
    }
    
    public void setMkttname(String newMkttname){
    	setMember("mkttname", newMkttname);
    }     
    
    public String getMktename(){
    	return getString("mktename");
    }
    
    public void setMktename(String newMktename){
    	setMember("mktename", newMktename);
    }      
    
    public String getCtelno(){
    	return getString("ctelno");
    }
    
    public void setCtelno(String newCtelno){
    	setMember("ctelno", newCtelno);
    }       
    
    public String getLfullname(){
    	return getString("lfullname");
    }
    
    public void setLfullname(String newLfullname){
    	setMember("lfullname", newLfullname);
    }      
    
    public String getEfullname(){
    	return getString("efullname");
    }
    
    public void setEfullname(String newEfullname){
    	setMember("efullname", newEfullname);
    }     
    
    public String getComptname(){
    	return getString("comptname");
    }
    
    public void setComptname(String newComptname){
    	setMember("comptname", newComptname);
    }   
    
    public String getCompename(){
    	return getString("compename");
    }
    
    public void setCompename(String newCompename){
    	setMember("compename", newCompename);
    }   
    
    public String getPosition(){
    	return getString("position");
    }
    
    public void setPosition(String newPosition){
    	setMember("position", newPosition);
    }    
    
    public String getSpcomptname(){
    	return getString("spcomptname");
    }
    
    public void setSpcomptname(String newSpcomptname){
    	setMember("spcomptname", newSpcomptname);
    }    
     
    public String getSpcompename(){
    	return getString("spcompename");
    }
    
    public void setSpcompename(String newSpcompename){
    	setMember("spcompename", newSpcompename);
    }    
    
     
    public String getSpposition(){
    	return getString("spposition");
    }
    
    public void setSpposition(String newSpposition){
    	setMember("spposition", newSpposition);
    }   
    
    public String getBirthcountry(){
    	return getString("birthcountry");
    }
    
    public void setBirthcountry(String newBirthcountry){
    	setMember("birthcountry", newBirthcountry);
    }     
    
    public String getInvestsource(){
    	return getString("investsource");
    }
    
    public void setInvestsource(String newInvestsource){
    	setMember("investsource", newInvestsource);
    }     
    
    public String getAddr1(){
    	return getString("addr1");
    }
    
    public void setAddr1(String newAddr1){
    	setMember("addr1", newAddr1);
    }          
    
    public String getAddr2(){
    	return getString("addr2");
    }
    
    public void setAddr2(String newAddr2){
    	setMember("addr2", newAddr2);
    }      
    
    public String getAddr3(){
    	return getString("addr3");
    }
    
    public void setAddr3(String newAddr3){
    	setMember("addr3", newAddr3);
    }       
    
    public String getZipcode(){
    	return getString("zipcode");
    }
    
    public void setZipcode(String newZipcode){
    	setMember("zipcode", newZipcode);
    }   
    
    public String getTelno1(){
    	return getString("telno1");
    }
    
    public void setTelno1(String newTelno1){
    	setMember("telno1", newTelno1);
    }   
    
    /**
     * Filled by retrieveBen in Thai mode with full names of type B persons joined by commas. In
     * English mode benename is filled instead and this member is left unchanged.
     */
    public String getBentname(){
    	return getString("bentname");
    }
    
    public void setBentname(String newBentname){
    	setMember("bentname", newBentname);
    }     
    
    public String getBenename(){
    	return getString("benename");
    }
    
    public void setBenename(String newBenename){
    	setMember("benename", newBenename);
    }  
    
    public String getCttname(){
    	return getString("cttname");
    }
    
    public void setCttname(String newCttname){
    	setMember("cttname", newCttname);
    }    
    
    public String getCtename(){
    	return getString("ctename");
    }
    
    public void setCtename(String newCtename){
    	setMember("ctename", newCtename);
    }    
    
     /**
      * Filled by retrieveAuthen in Thai mode with trimmed first and last names of type A persons
      * joined by commas.
      */
     public String getAthtname(){
    	return getString("athtname");
    }
    
    public void setAthtname(String newAthtname){
    	setMember("athtname", newAthtname);
    }  
    
    public String getAthename(){
    	return getString("athename");
    }
    
    public void setAthename(String newAthename){
    	setMember("athename", newAthename);
    }   

    /**
     * Comma-joined relations from retrieveAuthen, built in the same row order as the names in
     * athtname or athename.
     */
    public String getAthrelation(){
    	return getString("athrelation");
    }
    
    public void setAthrelation(String newAthrelation){
    	setMember("athrelation", newAthrelation);
    }     
    
    public String getSptelno1(){
    	return getString("sptelno1");
    }
    
    public void setSptelno1(String newSptelno1){
    	setMember("sptelno1", newSptelno1);
    }   
    
    public String getSptname(){
    	return getString("sptname");
    }
    
    public void setSptname(String newSptname){
    	setMember("sptname", newSptname);
    }    
     
    public String getSpename(){
    	return getString("spename");
    }
    
    public void setSpename(String newSpename){
    	setMember("spename", newSpename);
    }    
     

    public String getSptsurname(){
    	return getString("sptsurname");
    }
    
    public void setSptsurname(String newSptsurname){
    	setMember("sptsurname", newSptsurname);
    }    
     

    public String getSpesurname(){
    	return getString("spesurname");
    }
    
    public void setSpesurname(String newSpesurname){
    	setMember("spesurname", newSpesurname);
    }
    
    public String getTeamid(){
    	return getString("teamid");
    }
    
    public void setTeamid(String newTeamid){
    	setMember("teamid", newTeamid);
    }     
    
    public String getFromcustcode(){
    	return getString("fromcustcode");
    }
    
    public void setFromcustcode(String newFromcustcode){
    	setMember("fromcustcode", newFromcustcode);
    }     
    
    public String getTocustcode(){
    	return getString("tocustcode");
    }
    
    public void setTocustcode(String newTocustcode){
    	setMember("tocustcode", newTocustcode);
    }
    
    public String getInvesttype(){
    	return getString("investtype");
    }
    
    public void setInvesttype(String newInvesttype){
    	setMember("investtype", newInvesttype);
    }
    
    public String getInvestexpflag(){
    	return getString("investexpflag");
    }
    
    public void setInvestexpflag(String newInvestexpflag){
    	setMember("investexpflag", newInvestexpflag);
    }

    public String getInvestexpyear(){
    	return getString("investexpyear");
    }
    
    public void setInvestexpyear(String newInvestexpyear){
    	setMember("investexpyear", newInvestexpyear);
    }
    
    /**
     * '1' when retrieveCustacct saw an account type of 1 for the card, and '0' otherwise once that
     * method has run.
     */
    public String getCustacct1(){
    	return getString("custacct1");
    }
    
    public void setCustacct1(String newCustacct1){
    	setMember("custacct1", newCustacct1);
    }
    
    public String getCustacctH(){
    	return getString("custacctH");
    }
    
    public void setCustacctH(String newCustacctH){
    	setMember("custacctH", newCustacctH);
    }
    
    public String getCustacctF(){
    	return getString("custacctF");
    }
    
    public void setCustacctF(String newCustacctF){
    	setMember("custacctF", newCustacctF);
    }    
    
    /**
     * '1' when retrieveCustacct saw any non-empty account type other than 1, H or F, matched
     * ignoring case.
     */
    public String getCustacctOther(){
    	return getString("custacctOther");
    }
    
    public void setCustacctOther(String newCustacctOther){
    	setMember("custacctOther", newCustacctOther);
    }
    
    public String getPsnBinvestsource(){
    	return getString("psnBinvestsource");
    }
    
    public void setPsnBinvestsource(String newPsnBinvestsource){
    	setMember("psnBinvestsource", newPsnBinvestsource);
    }
    
    public String getPsnCinvestsource(){
    	return getString("psnCinvestsource");
    }
    
    public void setPsnCinvestsource(String newPsnCinvestsource){
    	setMember("psnCinvestsource", newPsnCinvestsource);
    }       
    
    /**
     * Comma-joined broker names in row order, written by retrieveCustacct or retrieveBrk. Either
     * method replaces any earlier value, with an empty string when no rows match.
     */
    public String getOtherbroker(){
    	return getString("otherbroker");
    }
    
    public void setOtherbroker(String newOtherbroker){
    	setMember("otherbroker", newOtherbroker);
    }

    public Date getNextreviewdate(){
    	return getDate("nextreviewdate");
    }
    
    public void setNextreviewdate(Date newNextreviewdate){
    	setMember("nextreviewdate", newNextreviewdate);
    }

    public Date getLockbuydate(){
    	return getDate("lockbuydate");
    }
    
    public void setLockbuydate(Date newLockbuydate){
    	setMember("lockbuydate", newLockbuydate);
    }
    
    /**
     * Read by CreateHLOCKTEMP to choose the effective-date cutoff. It is copied from the request
     * bean twice in obtain.
     */
    public Date getFromlineexpire(){
    	return getDate("fromlineexpire");
    }
    
    public void setFromlineexpire(Date newFromlineexpire){
    	setMember("fromlineexpire", newFromlineexpire);
    }

    /**
     * Defaults to fromlineexpire in obtain. CreateHLOCKTEMP may overwrite it and never leaves it
     * earlier than the date it is given, because it is the enddate floor in the lock query.
     */
    public Date getTolineexpire(){
    	return getDate("tolineexpire");
    }
    
    public void setTolineexpire(Date newTolineexpire){
    	setMember("tolineexpire", newTolineexpire);
    }
    
    public String getEnablebuy(){
   	 return getString("enablebuy");
   }
   
   public void setEnablebuy(String newEnablebuy){
   	 setMember("enablebuy", newEnablebuy);
   }
   
    /**
     * Set by fetchResult from its argument. fetchResult then compares it to 'th' ignoring case,
     * while retrieveAuthen, retrieveBen and retrieveCtrl use an exact equals.
     */
    public String getLang(){
   	 return getString("lang");
   }
   
   public void setLang(String newLang){
   	 setMember("lang", newLang);
   }
   
   public String getBymonth(){
  	 return getString("bymonth");
  }
  
  public void setBymonth(String newBymonth){
  	 setMember("bymonth", newBymonth);
  }
    /**
     * Copies every declared member from the request bean through mapper, converting dates with
     * asDate, salaries with asBigDecimal and the rest with asString. It then hands the same bean
     * to the parent's obtain and returns its result. A null bean skips the copy and goes straight
     * to the parent.
     */
    public boolean obtain(BeanSchemaInterface bean) throws Exception{
        if (bean == null){
            return super.obtain(bean);
        }
        
        System.out.println("KYFR045" + ".obtain : "+bean);
        setFromlineexpire(bean.getFieldByName(mapper("fromlineexpire")).asDate());
        setTolineexpire(bean.getFieldByName(mapper("tolineexpire")).asDate());
        setCustcode(bean.getFieldByName(mapper("custcode")).asString());
        setOccupationtname(bean.getFieldByName(mapper("occupationtname")).asString()); 
        setOccupationename(bean.getFieldByName(mapper("occupationename")).asString());
        setPoliticaltname(bean.getFieldByName(mapper("politicaltname")).asString());         
        setPoliticalename(bean.getFieldByName(mapper("politicalename")).asString());
        setSalary(bean.getFieldByName(mapper("salary")).asBigDecimal());
        setSppoliticaltname(bean.getFieldByName(mapper("sppoliticaltname")).asString());
        setSppoliticalename(bean.getFieldByName(mapper("sppoliticalename")).asString());
        setSpsalary(bean.getFieldByName(mapper("spsalary")).asBigDecimal());
        setSpoccupationtname(bean.getFieldByName(mapper("spoccupationtname")).asString());
        setSpoccupationename(bean.getFieldByName(mapper("spoccupationename")).asString());
        setLaunderflag(bean.getFieldByName(mapper("launderflag")).asString());
        setLaunderyear(bean.getFieldByName(mapper("launderyear")).asString());
        setLaundermemo(bean.getFieldByName(mapper("laundermemo")).asString());
        setPersonbenefitflag(bean.getFieldByName(mapper("personbenefitflag")).asString());
        setPersonctrlflag(bean.getFieldByName(mapper("personctrlflag")).asString());
        setPersonauthflag(bean.getFieldByName(mapper("personauthflag")).asString());
        setBranch(bean.getFieldByName(mapper("branch")).asString());
        setBranchtname(bean.getFieldByName(mapper("branchtname")).asString());
        setBranchename(bean.getFieldByName(mapper("branchename")).asString());
        setMktid(bean.getFieldByName(mapper("mktid")).asString());
        setMkttname(bean.getFieldByName(mapper("mkttname")).asString());        
        setMktename(bean.getFieldByName(mapper("mktename")).asString());
        setCtelno(bean.getFieldByName(mapper("ctelno")).asString());
        setLfullname(bean.getFieldByName(mapper("lfullname")).asString());
        setEfullname(bean.getFieldByName(mapper("efullname")).asString());
        setComptname(bean.getFieldByName(mapper("comptname")).asString());
        setCompename(bean.getFieldByName(mapper("compename")).asString());
        setPosition(bean.getFieldByName(mapper("position")).asString());
        setSpcomptname(bean.getFieldByName(mapper("spcomptname")).asString());
        setSpcompename(bean.getFieldByName(mapper("spcompename")).asString());
        setSpposition(bean.getFieldByName(mapper("spposition")).asString());
        setBirthcountry(bean.getFieldByName(mapper("birthcountry")).asString());        
        setInvestsource(bean.getFieldByName(mapper("investsource")).asString());
        setAddr1(bean.getFieldByName(mapper("addr1")).asString());
        setAddr2(bean.getFieldByName(mapper("addr2")).asString());
        setAddr3(bean.getFieldByName(mapper("addr3")).asString());
        setZipcode(bean.getFieldByName(mapper("zipcode")).asString());
        setTelno1(bean.getFieldByName(mapper("telno1")).asString());
        setBentname(bean.getFieldByName(mapper("bentname")).asString());
        setBenename(bean.getFieldByName(mapper("benename")).asString());
        setCttname(bean.getFieldByName(mapper("cttname")).asString());
        setCtename(bean.getFieldByName(mapper("ctename")).asString());
        setAthtname(bean.getFieldByName(mapper("athtname")).asString());
        setAthename(bean.getFieldByName(mapper("athename")).asString());
        setAthrelation(bean.getFieldByName(mapper("athrelation")).asString());
        setSptelno1(bean.getFieldByName(mapper("sptelno1")).asString());
        setSptname(bean.getFieldByName(mapper("sptname")).asString());
        setSpename(bean.getFieldByName(mapper("spename")).asString());
        setSptsurname(bean.getFieldByName(mapper("sptsurname")).asString());
        setSpesurname(bean.getFieldByName(mapper("spesurname")).asString());
        setTeamid(bean.getFieldByName(mapper("teamid")).asString());
        setFromcustcode(bean.getFieldByName(mapper("fromcustcode")).asString());
        setTocustcode(bean.getFieldByName(mapper("tocustcode")).asString());
        setInvesttype(bean.getFieldByName(mapper("investtype")).asString());
        setInvestexpflag(bean.getFieldByName(mapper("investexpflag")).asString());
        setInvestexpyear(bean.getFieldByName(mapper("investexpyear")).asString());
        setCustacct1(bean.getFieldByName(mapper("custacct1")).asString());
        setCustacctH(bean.getFieldByName(mapper("custacctH")).asString());
        setCustacctF(bean.getFieldByName(mapper("custacctF")).asString());
        setCustacctOther(bean.getFieldByName(mapper("custacctOther")).asString());
        setPsnBinvestsource(bean.getFieldByName(mapper("psnBinvestsource")).asString());
        setPsnCinvestsource(bean.getFieldByName(mapper("psnCinvestsource")).asString());
        setOtherbroker(bean.getFieldByName(mapper("otherbroker")).asString());      
        setNextreviewdate(bean.getFieldByName(mapper("nextreviewdate")).asDate());
        setEnablebuy(bean.getFieldByName(mapper("enablebuy")).asString());
        setLockbuydate(bean.getFieldByName(mapper("lockbuydate")).asDate());
        setLang(bean.getFieldByName(mapper("lang")).asString());
        setBymonth(bean.getFieldByName(mapper("bymonth")).asString());        
		setFromlineexpire(bean.getFieldByName(mapper("fromlineexpire")).asDate()); 
		// A missing end date falls back to the start date, so a request carrying only
		// fromlineexpire D ends up with both expiry members equal to D before CreateHLOCKTEMP
		// adjusts them.
		if(getTolineexpire() == null){
	          setTolineexpire(getFromlineexpire()); 
		}
        return super.obtain(bean);
    }

    /**
     * Fills this instance from the current row after the parent's own fetch. The lang argument is
     * stored first and picks the column set: 'th' in any letter case reads the Thai name columns,
     * and any other value reads the English ones. Code, flag, address and phone columns are read
     * in both branches. Every label named here must be in the query, since JDBC getString throws
     * SQLException for an unknown column label.
     */
    public void fetchResult(ResultSet rs,String lang) throws SQLException{
        super.fetchResult(rs);
        setLang(lang);
        if(getLang().equalsIgnoreCase("th")){
	    	 setCustcode(rs.getString("custcode"));
		   	 setOccupationtname(rs.getString("occupationtname"));
			 setPoliticaltname(rs.getString("politicaltname"));    	 
		   	 // The salary is fetched as a string and converted by stringToBigDecimal rather than
		   	 // read with rs.getBigDecimal.
		   	 setSalary(stringToBigDecimal(rs.getString("salary")));
	   	     setSppoliticaltname(rs.getString("sppoliticaltname"));
		   	 setSpsalary(stringToBigDecimal(rs.getString("spsalary")));
	   	     setSpoccupationtname(rs.getString("spoccupationtname"));    	
	   	     setLaunderflag(rs.getString("launderflag"));
	   	     setLaunderyear(rs.getString("launderyear"));
		   	 setLaundermemo(rs.getString("laundermemo"));
	   	 	 setPersonbenefitflag(rs.getString("personbenefitflag"));
		   	 setPersonctrlflag(rs.getString("personctrlflag"));
	   	 	 setPersonauthflag(rs.getString("personauthflag"));
		   	 setBranch(rs.getString("branch"));
	   	 	 setBranchtname(rs.getString("branchtname"));                                 
		   	 setMktid(rs.getString("mktid"));
		   	 setMkttname(rs.getString("mkttname"));
		   	 setCtelno(rs.getString("ctelno"));
	   	 	 setLfullname(rs.getString("lfullname"));
		   	 setComptname(rs.getString("comptname"));
		   	 setPosition(rs.getString("position"));
	   		 setSpcomptname(rs.getString("spcomptname"));
		   	 setSpposition(rs.getString("spposition"));                                    
		   	 setBirthcountry(rs.getString("birthcountry"));
		   	 setInvestsource(rs.getString("investsource"));
		   	 setAddr1(rs.getString("addr1"));
	   	     setAddr2(rs.getString("addr2"));
	   	     setAddr3(rs.getString("addr3"));
	   	     setZipcode(rs.getString("zipcode"));
	   	     setTelno1(rs.getString("telno1"));                                   
		   	 setSptelno1(rs.getString("sptelno1"));
		   	 setSptname(rs.getString("sptname"));
		   	 setSptsurname(rs.getString("sptsurname"));                                        
		   	 setInvesttype(rs.getString("investtype"));
		   	 setInvestexpflag(rs.getString("investexpflag"));
	   		 setInvestexpyear(rs.getString("investexpyear"));
	   		 setNextreviewdate(rs.getDate("nextreviewdate"));
        }else{
	   		 // English branch: same code and address columns as the Thai branch, but the English
	   		 // name, company and spouse-name columns in place of the Thai ones.
	   		 setCustcode(rs.getString("custcode"));
		   	 setOccupationename(rs.getString("occupationename"));	 
		   	 setPoliticalename(rs.getString("politicalename"));
		   	 setSalary(stringToBigDecimal(rs.getString("salary")));
		   	 setSppoliticalename(rs.getString("sppoliticalename"));
		   	 setSpsalary(stringToBigDecimal(rs.getString("spsalary")));
		   	 setSpoccupationename(rs.getString("spoccupationename"));	 
		   	 setLaunderflag(rs.getString("launderflag"));
		   	 setLaunderyear(rs.getString("launderyear"));
		   	 setLaundermemo(rs.getString("laundermemo"));
		   	 setPersonbenefitflag(rs.getString("personbenefitflag"));
		   	 setPersonctrlflag(rs.getString("personctrlflag"));
		   	 setPersonauthflag(rs.getString("personauthflag"));	   	 
		   	 setBranch(rs.getString("branch"));
		   	 setBranchtname(rs.getString("branchename"));    
		   	 setMktid(rs.getString("mktid"));
		   	 setMktename(rs.getString("mktename"));
		   	 setCtelno(rs.getString("ctelno"));
		   	 setEfullname(rs.getString("efullname"));
		   	 setCompename(rs.getString("compename"));
	    	 setPosition(rs.getString("position"));
	    	 setSpcompename(rs.getString("spcompename"));                                                  
		   	 setSpposition(rs.getString("spposition"));
		   	 setBirthcountry(rs.getString("birthcountry"));
		   	 setInvestsource(rs.getString("investsource"));
	     	 setAddr1(rs.getString("addr1"));
	     	 setAddr2(rs.getString("addr2"));
	     	 setAddr3(rs.getString("addr3"));
	     	 setZipcode(rs.getString("zipcode"));
	     	 setTelno1(rs.getString("telno1"));
	     	 setSptelno1(rs.getString("sptelno1"));
		   	 setSpename(rs.getString("spename"));
		   	 setSpesurname(rs.getString("spesurname"));
		   	 setInvesttype(rs.getString("investtype"));
		   	 setInvestexpflag(rs.getString("investexpflag"));
		   	 setInvestexpyear(rs.getString("investexpyear"));
		   	 setNextreviewdate(rs.getDate("nextreviewdate"));
        }
    }
    

    protected void assignParameters(ExecuteStatement sql) throws Exception{
        if (sql == null) return;
    }

 
	@Override
	public int retrieve(Connection connection, Connection centerConnection,
			Connection globalConnection, Map transientVar) throws Exception {
		return 0;
	}


	/**
	 * Clears earlier results, runs the collect query on connection and, for each row, builds a
	 * fresh instance filled in Thai mode plus a map of its members. Instances go into this bean
	 * through add and the maps into list(), in the same row order. The return value is the row
	 * count. centerConnection, globalConnection and transientVar are not read here, which is why
	 * main can pass null for them.
	 */
	@Override
	public int collect(Connection connection, Connection centerConnection,
			Connection globalConnection, Map transientVar) throws Exception {
		removeAlls();
		

	        // The query comes from createQueryForCollect, so its columns must include every label
	        // fetchResult reads in its Thai branch.
	        ExecuteStatement sql = createQueryForCollect(connection);
	        int result = 0;
	        ResultSet rs = sql.executeQuery(connection);
	        try {
	        while (rs.next()){
	            result++;
	            KYFR045Data aKYFR045Data = new KYFR045Data();
	            // The language is fixed to 'th' for every row, whatever this bean's own lang
	            // member holds.
	            aKYFR045Data.fetchResult(rs,"th");	            
	            add(aKYFR045Data);  
	            // Each row gets its own datamap in list().
	            HashMap datamap = new HashMap();
	            //Field flagPSN_B
	            List persontypeB = new ArrayList();
	            // Each of the four lists holds exactly one map, with a flag set to '1' and a
	            // label, so code iterating a list always finds a single entry per row.
	            Map mapPersontypeB = new HashMap();
	            mapPersontypeB.put("flagPSN_B", "1");
	            mapPersontypeB.put("personname", "person type B");
	            persontypeB.add(mapPersontypeB);
	            datamap.put("persontypeB", persontypeB);
	          //Field flagPSN_C
	            List persontypeC = new ArrayList();
	            Map mapPersontypeC = new HashMap();
	            mapPersontypeC.put("flagPSN_C", "1");
	            mapPersontypeC.put("personname", "person type C");
	            persontypeC.add(mapPersontypeC);
	            datamap.put("persontypeC", persontypeC);
	          //Field flagPSN_A
	            List persontypeA = new ArrayList();
	            Map mapPersontypeA = new HashMap();
	            mapPersontypeA.put("flagPSN_A", "1");
	            mapPersontypeA.put("personname", "person type A");
	            persontypeA.add(mapPersontypeA);
	            datamap.put("persontypeA", persontypeA);
	          //Field flagbroker
	            List broker = new ArrayList();
	            Map mapBroker = new HashMap();
	            mapBroker.put("flagbroker", "1");
	            mapBroker.put("brokername", "brokerage");
	            broker.add(mapBroker);
	            datamap.put("broker", broker);
		            
		            // The row's members are merged after the fixed lists, so on a key clash the
		            // member value wins. None of the names declared in initialize equals
		            // persontypeA, persontypeB, persontypeC or broker.
		            datamap.putAll(aKYFR045Data.datas());
	        
	            list().add(datamap);
	        }
	        } finally {
	            // Closing in finally releases the result set even when fetchResult throws partway
	            // through the rows.
	            close(rs);
	        }
	        return result;
	}
	
	/**
	 * Manual run: opens a connection by name and sets the buy, month, expiry and customer-range
	 * filters on a new instance. It then calls collect with nulls for the unused arguments and
	 * prints only the exception message on failure.
	 */
	public static void main(String[] args) {

		try{
			BeanUtility butil = new BeanUtility();	
			
			Connection connection = getNewConnection("CTDB");
			
			KYFR045Data aKYFR045Data = new KYFR045Data();
			aKYFR045Data.setEnablebuy("1");
			aKYFR045Data.setBymonth("0");
			aKYFR045Data.setFromlineexpire(butil.parseSQLDate("16/12/2017"));
			aKYFR045Data.setFromcustcode("305603");
			aKYFR045Data.setTocustcode("305603");
			aKYFR045Data.collect(connection, null, null, null);
            connection.close();
		}
        catch(Exception ex) {
         System.out.print(ex.getMessage());
		}	
	}
	
	/**
	 * Reads every broker link for the card id and sets four account-type flags plus a comma-joined
	 * broker list. refdomain is pasted in front of both table names as a text prefix, while cardid
	 * is bound as a parameter. The flags are reset to '0' before the loop, so a card with no rows
	 * leaves all four at '0' and otherbroker empty.
	 */
	public void retrieveCustacct(Connection connection,String refdomain,String cardid) throws Exception{
			String rcustacct = "";
		
		KnSQL sql = new KnSQL();
		sql.append("\n select a.custacct,b.broker from "+refdomain+"tcustbrk a,"+refdomain+"tbroker b ");
		sql.append("\n where a.cardid = ?cardid and a.brokerno = b.brokerno ");
		sql.setParameter("cardid", cardid);
		ResultSet rs2 = sql.executeQuery(connection);
		try {
		
		this.setCustacct1("0");
		this.setCustacctH("0");
		this.setCustacctF("0");
		this.setCustacctOther("0");
		
		String broker = "";
		while (rs2.next()){
			
	   		 rcustacct = rs2.getString("custacct");

			 
				 // Types are matched ignoring case, and each row sets at most one flag. For
				 // example, rows of type '1', 'h' and 'X' set custacct1, custacctH and
				 // custacctOther and leave custacctF at '0'.
				 if ("1".equalsIgnoreCase(rcustacct)){
					 this.setCustacct1("1");
				 }
				
				 else if ("H".equalsIgnoreCase(rcustacct)){
					 this.setCustacctH("1");
				 }
					
				 else if ("F".equalsIgnoreCase(rcustacct)){
					 this.setCustacctF("1");
				 }
				 else if (rcustacct != null && !rcustacct.equals("")){
					 this.setCustacctOther("1");
				 }
				 
				 // Brokers are joined in row order with commas and without removing repeats. For
				 // example, rows for brokers A, B and A give 'A,B,A'.
				 if ("".equals(broker)){
					 broker = rs2.getString("broker");
				 }
				 else{
					 broker = broker+","+rs2.getString("broker");
				 }
		}
		
		// Written even when no rows came back, which replaces any earlier list with an empty
		// string.
		this.setOtherbroker(broker);
		} finally {
			close(rs2);
		}
	    		
	}
	
	/**
	 * Runs the same join and parameter binding as retrieveCustacct but rebuilds only otherbroker,
	 * leaving the four account flags as they were.
	 */
	public void retrieveBrk(Connection connection,String refdomain,String cardid) throws Exception{

		KnSQL sql = new KnSQL();
		sql.append("\n select b.broker from "+refdomain+"tcustbrk a,"+refdomain+"tbroker b ");
		sql.append("\n where a.cardid = ?cardid and a.brokerno = b.brokerno ");
		sql.setParameter("cardid", cardid);
		ResultSet rs3 = sql.executeQuery(connection);
		try {
		
		String broker = "";
		while (rs3.next()){

	   		 // An empty accumulated string means the next broker starts the list. Otherwise it is
	   		 // appended after a comma.
	   		 if ("".equals(broker)){
				 broker = rs3.getString("broker");
			 }
			 else{
				 broker = broker+","+rs3.getString("broker");
			 }
		}
		
		this.setOtherbroker(broker);
		} finally {
			close(rs3);
		}
	    		
	}
	
	/**
	 * Collects type A persons linked to the card id, excluding the row whose psncardid is the card
	 * itself. Their names and relations are stored as comma-joined strings. lang must already be
	 * set: exactly 'th' selects Thai names into athtname, and any other value selects English
	 * names into athename.
	 */
	public void retrieveAuthen(Connection connection,String refdomain,String cardid) throws Exception{

		KnSQL sql = new KnSQL();
		if(getLang().equals("th")){
			// Name parts are trimmed, nulls become empty through nvl, and the first and last names
			// are joined with one space. distinct then drops repeated name-and-relation pairs.
			sql.append("select distinct nvl(trim(tname),'')||' '||nvl(trim(tsurname),'') athtname,nvl(trim(relation),'') athrelation ");
		}else{
			sql.append("select distinct nvl(trim(ename),'')||' '||nvl(trim(esurname),'') athename,nvl(trim(relation),'') athrelation ");
		}
		sql.append("\n from "+refdomain+"tcustpsn where cardid = ?cardid ");
		// The same cardid parameter is bound in both places. A row where the linked person is the
		// card holder is left out.
		sql.append("\n and psncardid != ?cardid ");
		sql.append("\n and persontype = 'A'");
		sql.setParameter("cardid", cardid);
		ResultSet rs4 = sql.executeQuery(connection);
		try {
		
		String athname = "";
		String athrelation = "";
		while (rs4.next()){
			if(getLang().equals("th")){
		   		 // Names and relations grow in the same row order, so two rows give 'N1,N2' and
		   		 // 'R1,R2'. An empty accumulated value lets the next row restart the list, so an
		   		 // empty first relation followed by R2 gives 'R2'.
		   		 if (athname.equals("")){
		   			athname = rs4.getString("athtname");
				 }
				 else{
					 athname = athname+","+rs4.getString("athtname");
				 }
			}else{
				if (athname.equals("")){
					athname = rs4.getString("athename");
				 }
				 else{
					 athname = athname+","+rs4.getString("athename");
				 }
			}
			
	   		 if (athrelation.equals("")){
	   			athrelation = rs4.getString("athrelation");
			 }
			 else{
				 athrelation = athrelation+","+rs4.getString("athrelation");
			 }
		}

		// Only the member for the current language is written. The other language's name member
		// keeps whatever it held before.
		if(getLang().equals("th")){
			this.setAthtname(athname);
		}else{
			this.setAthename(athname);
		}
		this.setAthrelation(athrelation);
		} finally {
			close(rs4);
		}
	    		
	}
	
	/**
	 * Follows the retrieveAuthen pattern for persons of type B. Names go into bentname or benename
	 * by lang, and their investment sources, comma-joined in the same row order, go into
	 * psnBinvestsource.
	 */
	public void retrieveBen(Connection connection,String refdomain,String cardid) throws Exception{

		KnSQL sql = new KnSQL();
		if(getLang().equals("th")){
			// distinct applies to the name-and-source pair, so one person listed with two
			// different sources yields two entries in both lists.
			sql.append("select distinct nvl(trim(tname),'')||' '||nvl(trim(tsurname),'') bentname,nvl(trim(investsource),'') psnBinvestsource ");
		}else{
			sql.append("select distinct nvl(trim(ename),'')||' '||nvl(trim(esurname),'') benename,nvl(trim(investsource),'') psnBinvestsource ");
		}
		sql.append("\n from "+refdomain+"tcustpsn where cardid = ?cardid ");
		sql.append("\n and psncardid != ?cardid ");
		sql.append("\n and persontype = 'B'");
		sql.setParameter("cardid", cardid);
		ResultSet rs5 = sql.executeQuery(connection);
		try {
		
		String benname = "";
		String psnBinvestsource = "";
		while (rs5.next()){
			if(getLang().equals("th")){
		   		 if (benname.equals("")){
		   			benname = rs5.getString("bentname");
				 }
				 else{
					 benname = benname+","+rs5.getString("bentname");
				 }
			}else{
				if (benname.equals("")){
					benname = rs5.getString("benename");
				 }
				 else{
					 benname = benname+","+rs5.getString("benename");
				 }
			}
			
	   		 if (psnBinvestsource.equals("")){
	   			psnBinvestsource = rs5.getString("psnBinvestsource");
			 }
			 else{
				 psnBinvestsource = psnBinvestsource+","+rs5.getString("psnBinvestsource");
			 }
		}

		if(getLang().equals("th")){
			this.setBentname(benname);
		}else{
			this.setBenename(benname);
		}
		this.setPsnBinvestsource(psnBinvestsource);
		} finally {
			close(rs5);
		}
	    		
	}
	
	/**
	 * Follows the retrieveAuthen pattern for persons of type C. Names go into cttname or ctename
	 * by lang, and investment sources go into psnCinvestsource, comma-joined in row order.
	 */
	public void retrieveCtrl(Connection connection,String refdomain,String cardid) throws Exception{

		KnSQL sql = new KnSQL();
		if(getLang().equals("th")){
			sql.append("select distinct nvl(trim(tname),'')||' '||nvl(trim(tsurname),'') cttname,nvl(trim(investsource),'') psnCinvestsource ");
		}else{
			sql.append("select distinct nvl(trim(ename),'')||' '||nvl(trim(esurname),'') ctename,nvl(trim(investsource),'') psnCinvestsource ");
		}
		sql.append("\n from "+refdomain+"tcustpsn where cardid = ?cardid ");
		sql.append("\n and psncardid != ?cardid ");
		sql.append("\n and persontype = 'C'");
		sql.setParameter("cardid", cardid);
		ResultSet rs6 = sql.executeQuery(connection);
		try {
		
		String ctname = "";
		String psnCinvestsource = "";
		while (rs6.next()){
			if(getLang().equals("th")){
		   		 if (ctname.equals("")){
		   			ctname = rs6.getString("cttname");
				 }
				 else{
					 ctname = ctname+","+rs6.getString("cttname");
				 }
			}else{
				if (ctname.equals("")){
					ctname = rs6.getString("ctename");
				 }
				 else{
					 ctname = ctname+","+rs6.getString("ctename");
				 }
			}
			
	   		 if (psnCinvestsource.equals("")){
	   			psnCinvestsource = rs6.getString("psnCinvestsource");
			 }
			 else{
				 psnCinvestsource = psnCinvestsource+","+rs6.getString("psnCinvestsource");
			 }
		}

		if(getLang().equals("th")){
			this.setCttname(ctname);
		}else{
			this.setCtename(ctname);
		}
		this.setPsnCinvestsource(psnCinvestsource);
		} finally {
			close(rs6);
		}
	    		
	}
	
	/**
	 * Builds and runs a select-into-temp statement that copies hlock rows into the temporary table
	 * hlocktemp. The rows are filtered by an effective-date cutoff and an end-date floor derived
	 * from the expiry members and _sysdate. tolineexpire is rewritten along the way and is left
	 * holding the floor used in the filter. With no fromlineexpire, no where clause is added and
	 * every hlock row is copied.
	 */
	public void CreateHLOCKTEMP(Connection connection,Date _sysdate) throws Exception{
    	java.util.Date beffdate = null;
		String seffdate = "";
		KnSQL sql = new KnSQL();
		sql.append("\n select * ");
		sql.append("\n from hlock ");

		if(getFromlineexpire() != null && !getFromlineexpire().equals("")){
			// The sentinel is compared as formatted text. For it, the cutoff is the fixed literal
			// below, and tolineexpire becomes getBankDate of the expiry with offset -1, parsed
			// back from yyyyMMdd.
			if("31/12/9999".equals(bformat.formatDate(getFromlineexpire()))){
				seffdate  = "99991231";
				beffdate  = butil.getBankDate(bformat.formatDate(getFromlineexpire()),-1);
				setTolineexpire(butil.parseSQLDate(bformat.formatDate(beffdate,"yyyyMMdd")));
			}else{
				// A future expiry sets the cutoff to getBankDate of the expiry with offset 1.
				// tolineexpire keeps its current value, which obtain defaults to fromlineexpire.
				if(getFromlineexpire().compareTo(_sysdate) > 0 ){
					beffdate  = butil.getBankDate(bformat.formatDate(getFromlineexpire()),1);
					seffdate  = bformat.formatDate(beffdate,"yyyyMMdd");
				}else{
					//if expire <= cur.date
					beffdate = butil.getBankDate(bformat.formatDate(_sysdate),1);  // next day
					seffdate = bformat.formatDate(beffdate,"yyyyMMdd");	
					// An expiry on or before _sysdate uses _sysdate itself as the end floor, and
					// the cutoff is getBankDate of _sysdate with offset 1.
					setTolineexpire(_sysdate);
				}
			}
			//if expire < cur.date
			if(getTolineexpire().compareTo(_sysdate) < 0){
				// The floor is never left below _sysdate. For example, a stored tolineexpire of
				// yesterday becomes _sysdate before it is written into the SQL.
				setTolineexpire(_sysdate);
			}
			// Both values are pasted into the SQL as quoted text: seffdate in yyyyMMdd form, and
			// tolineexpire in java.sql.Date's toString form, yyyy-mm-dd.
			sql.append("\n where effdate <= '"+seffdate+"' ");
			sql.append("\n   and enddate > '"+getTolineexpire()+"' ");
		}
		// The into-temp clause must follow the optional where clause, so this append stays last.
		// executeUpdate then runs the whole built statement.
		sql.append("\n into temp hlocktemp with no log; ");
		sql.executeUpdate(connection);

    	
    	
    }

	public String readTcategoryCol(String category_colname) throws Exception{

		String colval = "";
		EntityData edata = null;
		
		if(edata != null){
			colval = edata.getString("colval");
		}
		
		return colval;
	}
	
	/**
	 * Turns every column of the current row into a member named by its column label, declaring its
	 * schema type from the JDBC type as it goes, so a query can add columns with no accessor.
	 * Non-null dates, times and timestamps keep their types. Floating types become DOUBLE,
	 * decimals become DECIMAL, and integer types become INTEGER holding a long. Text and
	 * unrecognised types become CHAR.
	 */
	public void fetchResultXdoc(ResultSet rs) throws Exception{
        ResultSetMetaData meta = rs.getMetaData();
        int isz = meta.getColumnCount();
        for (int i = 0; i < isz; i++) {
            // Labels are used rather than base names, so a column aliased in the SQL becomes a
            // member under its alias.
            String colname = meta.getColumnLabel(i + 1);
            int coltype = meta.getColumnType(i + 1);
            // Every column is first read as text only to test for null. The typed read in each
            // case supplies the stored value.
            String value= rs.getString(colname);
            // null values fall through to the default case and are stored as "-"
            switch(coltype){
                case Types.DATE:
                	java.sql.Date date = rs.getDate(colname);
                    if(value!=null) {
	                	addSchema(colname, Types.DATE);
	                    setMember(colname,date);
                    }
                    if(value!=null)break;
                case Types.TIME:
                    Time time = rs.getTime(colname);
                    if(value!=null) {
	                	addSchema(colname, Types.TIME);
	                    setMember(colname,time);
                    }
                    if(value!=null)break;
                case Types.TIMESTAMP:
                    Timestamp ts = rs.getTimestamp(colname);
                    if(value!=null) {
	                	addSchema(colname, Types.TIMESTAMP);
	                    setMember(colname,ts);
                    }
                    if(value!=null)break;
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                    if(value!=null){
	                	addSchema(colname, Types.DOUBLE);
	                    setMember(colname,rs.getDouble(colname));
                    }
                    if(value!=null)break;
                // For example, a NUMERIC value 1500.00 becomes a DECIMAL member holding 1500.00. A
                // NUMERIC null drops through the integer cases into default and is stored as the
                // CHAR value '-'.
                case Types.DECIMAL:
                case Types.NUMERIC:
                    BigDecimal big = rs.getBigDecimal(colname);
                    if(value!=null){
                    	addSchema(colname, Types.DECIMAL);
                        setMember(colname,big);
                    }
                    if(value!=null)break;
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                    if(value!=null) {
	                	addSchema(colname, Types.INTEGER);
	                    // Integer types of every width are read with getLong and declared under
	                    // the single INTEGER type.
	                    setMember(colname,rs.getLong(colname));
                    }
                    if(value!=null)break;
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                default:
                	// Reached directly by text and unrecognised types, and by any null value. A
                	// null column is therefore declared again as CHAR here even if initialize gave
                	// that member another type.
                	addSchema(colname, Types.CHAR);
                	if(value!=null){
                		setMember(colname,rs.getString(colname));
                	}else{
                		setMember(colname,"-");
                	}
            }//end switch
        }//end for
    }

	/**
	 * Declares key as a CHAR member, stores the value under it, and logs the value read back
	 * through getString to standard output.
	 */
	public void addXdocMember(String key,String value)throws Exception{
		addSchema(key, Types.CHAR);
        setMember(key,value);
        System.out.println("Create/Update Schema "+key+" = "+getString(key));
	}
	
	/**
	 * Reads any member as text through getString, including members added at run time by
	 * fetchResultXdoc or addXdocMember.
	 */
	public String getXdocMember(String key)throws Exception{
		return getString(key);		
	}

}
