/*
 * Maps rows of the tso table to a bean whose columns are declared in initialize; it reads them
 * from a ResultSet or from another schema bean, and binds them as named statement parameters for
 * insert. collect loads every row whose mktid starts with this bean's mktid into the bean's list,
 * and makes sure a QR code PNG exists for each row's account number. retrieve copies one
 * exact-match row into this bean's own fields and then calls collect, so one call fills both the
 * single record and the prefix list. accountimage is never read from the database or bound to a
 * statement; only collect sets it.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.misc.ExecuteStatement;

import java.sql.ResultSet;
import java.sql.Types;

public class TSOData extends BeanData {

	/**
	 * Creates new TSOData
	 */
	public TSOData() {
		super();
	}

	/**
	 * The schema names and SQL types declared here are the keys that every getter, setter,
	 * fetchResult and assignParameters call uses, so a column added in one place must be added in
	 * all of them. Only mktid and share get an explicit mapping here.
	 */
	protected void initialize() {
		super.initialize();
		// schema
		this.setTable("tso");
		this.addSchema( "mktid", Types.VARCHAR );
		this.addSchema( "share", Types.VARCHAR );
		this.addSchema( "unit", Types.INTEGER );
		this.addSchema( "price", Types.INTEGER );
		this.addSchema( "effdate", Types.DATE );
		this.addSchema( "efftime", Types.TIME );
		this.addSchema( "edittime", Types.TIMESTAMP );
		this.addSchema( "sharename", Types.VARCHAR );
		this.addSchema( "accountno", Types.VARCHAR );
		this.addSchema( "accountimage", Types.VARCHAR );
		// mapping
		this.map( "mktid", "mktid" );
		this.map( "share", "share" );
	}

	public String fetchVersion() {
		return super.fetchVersion() + TSOData.class + "=$Revision$\n";
	}

	public String getMktid() {
		return getString("mktid");
	}

	public void setMktid( String newMktid ) {
		this.setMember( "mktid", newMktid );
	}

	public String getShare() {
		return getString("share");
	}

	public void setShare( String newShare ) {
		this.setMember( "share", newShare );
	}

	public int getUnit() {
		return getInt("unit");
	}

	public void setUnit( int newUnit ) {
		this.setMember( "unit", newUnit );
	}

	public int getPrice() {
		return getInt("price");
	}

	public void setPrice( int newPrice ) {
		this.setMember( "price", newPrice );
	}

	public java.sql.Date getEffdate() {
		return getDate("effdate");
	}

	public void setEffdate( java.sql.Date newEffdate ) {
		this.setMember( "effdate", newEffdate );
	}

	public java.sql.Time getEfftime() {
		return getTime("efftime");
	}

	public void setEfftime( java.sql.Time newEfftime ) {
		this.setMember( "efftime", newEfftime );
	}

	public java.sql.Timestamp getEdittime() {
		return getTimestamp("edittime");
	}

	public void setEdittime( java.sql.Timestamp newEdittime ) {
		this.setMember( "edittime", newEdittime );
	}

	public String getSharename() {
		return getString("sharename");
	}

	public void setSharename( String newSharename ) {
		this.setMember( "sharename", newSharename );
	}

	public String getAccountno() {
		return getString("accountno");
	}

	public void setAccountno( String newAccountno ) {
		this.setMember( "accountno", newAccountno );
	}

	public String getAccountimage() {
		return getString("accountimage");
	}

	public void setAccountimage( String newAccountimage ) {
		this.setMember( "accountimage", newAccountimage );
	}

	/**
	 * Copies nine of the ten columns from another schema bean, looking each one up by the name
	 * mapper returns; accountimage is not copied. A null bean goes straight to the superclass
	 * without touching any field.
	 */
	public boolean obtain(com.fs.bean.gener.BeanSchemaInterface bean) throws Exception {
		if ( bean == null ) {
			return super.obtain( bean );
		}
		setMktid( bean.getFieldByName( mapper("mktid") ).asString() );
		setShare( bean.getFieldByName( mapper("share") ).asString() );
		setUnit( bean.getFieldByName( mapper("unit") ).asInt() );
		setPrice( bean.getFieldByName( mapper("price") ).asInt() );
		setEffdate( bean.getFieldByName( mapper("effdate") ).asDate() );
		setEfftime( bean.getFieldByName( mapper("efftime") ).asTime() );
		setEdittime( bean.getFieldByName( mapper("edittime") ).asTimestamp() );
		setSharename( bean.getFieldByName( mapper("sharename") ).asString() );
		setAccountno( bean.getFieldByName( mapper("accountno") ).asString() );
								System.out.println( this + " obtain : " + bean );
		return super.obtain( bean );
	}

	/**
	 * Runs the superclass first, then reads every column except accountimage by name from the
	 * current row, so the caller must already have called next.
	 */
	public void fetchResult(ResultSet rs) throws java.sql.SQLException {
		super.fetchResult( rs );
		setMktid( rs.getString("mktid") );
		setShare( rs.getString("share") );
		setUnit( rs.getInt("unit") );
		setPrice( rs.getInt("price") );
		setEffdate( rs.getDate("effdate") );
		setEfftime( rs.getTime("efftime") );
		setEdittime( rs.getTimestamp("edittime") );
		setSharename( rs.getString("sharename") );
		setAccountno( rs.getString("accountno") );
	}

	/**
	 * Binds the nine stored columns by name and leaves accountimage out; a null statement binds
	 * nothing.
	 */
	protected void assignParameters( ExecuteStatement sql ) throws Exception {
		if ( sql == null ) {
			return ;
		}
		sql.setParameter( "mktid", getMktid() );
		sql.setParameter( "share", getShare() );
		sql.setParameter( "unit", getUnit() );
		sql.setParameter( "price", getPrice() );
		sql.setParameter( "effdate", getEffdate() );
		sql.setParameter( "efftime", getEfftime() );
		sql.setParameter( "edittime", getEdittime() );
		sql.setParameter( "sharename", getSharename() );
		sql.setParameter( "accountno", getAccountno() );
	}

	/**
	 * Builds the insert, binds the current field values and returns the update count; center,
	 * global and transientVar are not used.
	 */
	public int insert(java.sql.Connection con, java.sql.Connection center, java.sql.Connection global, java.util.Map transientVar) throws Exception {
		ExecuteStatement sql = createQueryForInsert( con );
		assignParameters( sql );
		return sql.executeUpdate( con );
	}

	/**
	 * Clears the list first, then adds a prefix filter only when mktid has non-blank text;
	 * otherwise every row comes back. Single quotes are doubled before concatenation, so mktid O'K
	 * becomes where mktid like 'O''K%'. Returns the number of rows read.
	 */
	public int collect(java.sql.Connection con, java.sql.Connection center, java.sql.Connection global, java.util.Map transientVar) throws Exception {
		removeAlls();
		ExecuteStatement sql = createQueryForCollect( con );
		if ( getMktid() != null && getMktid().trim().length() > 0 ) {
			sql.append( " where mktid like '" + getMktid().replace( "'", "''" ) + "%' " );
		}
		// Default image directory, replaced whenever the system property qrcode.dir is set; the
		// directory is joined directly to the file name, so it needs its own trailing separator.
		String imgfilepath = "D:\\xdoc\\tso\\qrcode\\";
		if ( System.getProperty( "qrcode.dir" ) != null ) {
			imgfilepath = System.getProperty( "qrcode.dir" );
		}
		int result = 0;
		ResultSet rs = sql.executeQuery( con );
		try {
			while( rs.next() ) {
				result++;
				TSOData aTSOData = new TSOData();
				aTSOData.fetchResult( rs );
				add( aTSOData );
				// The row is added to the list before accountimage is set, but the list holds the
				// same object, so the list entry sees the name too; account 12345 gives 12345.png.
				String imgfilename = aTSOData.getAccountno() + ".png";
				aTSOData.setAccountimage( imgfilename );
				String fullfilename = imgfilepath + imgfilename;
				// Checked for each row, but mkdirs runs only while the directory is missing.
				java.io.File dir = new java.io.File( imgfilepath );
				if ( ! dir.exists() ) {
					dir.mkdirs();
				}
				// create the account's QR code image only when it does not exist yet
				java.io.File f = new java.io.File( fullfilename );
				if ( ! f.exists() ) {
					com.fs.dev.tool.QRCode qr = new com.fs.dev.tool.QRCode();
					qr.setText( aTSOData.getAccountno() );
					qr.setFileName( fullfilename );
					qr.create();
				}
			}
		} finally {
			close( rs );
		}
		return result;
	}

	/**
	 * Only the first matching row is copied into this bean's own fields, so the result is 0 or 1
	 * even when several rows match; a blank mktid adds no filter and takes whichever row comes
	 * first.
	 */
	public int retrieve(java.sql.Connection con, java.sql.Connection center, java.sql.Connection global, java.util.Map transientVar) throws Exception {
		removeAlls();
		ExecuteStatement sql = createQueryForRetrieve( con );
		if ( getMktid() != null && getMktid().trim().length() > 0 ) {
			sql.append( " where mktid = '" + getMktid().replace( "'", "''" ) + "' " );
		}
		int result = 0;
		ResultSet rs = sql.executeQuery( con );
		try {
			if ( rs.next() ) {
				fetchResult( rs );
				result++;
			}
			// collect() reuses the same mktid, but as a prefix filter. Its removeAlls() clears the
			// rows before it refills them.
			collect( con, center, global, transientVar );
		} finally {
			// Closes this method's result set even if collect throws; collect opens and closes its
			// own.
			close( rs );
		}
		return result;
	}

}
