/*
 * Turns beans or JDBC rows into a flat map of report values keyed by column name, and formats each
 * value by its SQL type with a per-column pattern from picmap or with a built-in default.
 * fetchResult(BeanData) runs fetchData on the bean and on each of its master and child elements,
 * stores the bean under its simple class name, and stores the bean's lists as lists of maps.
 * fetchResult(ResultSet) converts one row, with no images or lists. Results pile up in the shared
 * datamap until clear or parse empties it; imgmap (filled by obtain) and fileImagePath must be set
 * before fetching so that chosen columns become FileImage values.
 */
package com.fs.dev.report;

import com.fs.bean.util.BeanFormat;

public class DataContent extends DataTable {
	/**
	 * Shared formatter for every patterned decimal, date, time and timestamp value.
	 */
	private BeanFormat format =  new BeanFormat();
	/**
	 * When true, a column whose pattern is missing or blank gets a default by type: #,### for
	 * integers, #,###.## for decimals and floats, dd/MM/yyyy for dates, HH:mm:ss for times and
	 * dd/MM/yyyy HH:mm:ss for timestamps.
	 */
	private boolean usingDefaultPicture = true;
	/**
	 * Decides what a null text, decimal, date, time or timestamp value becomes: null when true, an
	 * empty string when false.
	 */
	private boolean allowNull = false;
	/**
	 * Column name to format pattern; it may be null, and then getPicture returns null for every
	 * column.
	 */
	private java.util.Map<String,String> picmap = null;
	/**
	 * Accumulated output; package-visible and returned by getDataMap itself, so callers share it.
	 */
	java.util.Map<String,Object> datamap = new java.util.HashMap<String,Object>();
	/**
	 * Column name to the name of the bean field that holds that column's image file name.
	 */
	java.util.Map<String,String>  imgmap = new java.util.HashMap<String,String>();
	private String  fileImagePath = null;
	public DataContent() {
		super();
	}

	public DataContent( boolean allowNull ) {
		this( null, allowNull );
	}

	public DataContent( java.util.Map<String,String> formaters ) {
		this( formaters, false );
	}

	/**
	 * The other one-argument constructors delegate here; the no-argument one leaves picmap null
	 * and allowNull false.
	 */
	public DataContent( java.util.Map<String,String> formaters, boolean allowNull ) {
		super();
		this.picmap = formaters;
		this.allowNull = allowNull;
	}

	protected java.util.Map<String,Object> fetchData( com.fs.bean.ctrl.BeanData bean ) throws Exception {
		return fetchData( bean, null );
	}

	/**
	 * Writes into the given map, creating one if it is null, and returns it; a null bean returns
	 * the map unchanged. The bean's list, childLists and masterLists are copied into new lists
	 * under lists, elements and masters, so the stored lists do not grow or shrink with the
	 * bean's.
	 */
	protected java.util.Map<String,Object> fetchData( com.fs.bean.ctrl.BeanData bean, java.util.Map<String,Object> datamap )  throws java.lang.Exception {
		if ( bean == null ) {
			return datamap;
		}
		if ( datamap == null ) {
			datamap = new java.util.HashMap<String,Object>();
		}
		if ( bean.list() != null ) {
			java.util.List templist = new java.util.ArrayList();
			templist.addAll( bean.list() );
			datamap.put( "lists", templist );
		}
		if ( bean.childLists() != null ) {
			java.util.List templist = new java.util.ArrayList();
			templist.addAll( bean.childLists() );
			datamap.put( "elements", templist );
		}
		if ( bean.masterLists() != null ) {
			java.util.List templist = new java.util.ArrayList();
			templist.addAll( bean.masterLists() );
			datamap.put( "masters", templist );
		}
		java.sql.ResultSetMetaData meta = bean.getMetaData();
		int isz = meta.getColumnCount();
		for( int i = 0; i < isz; i++ ) {
			String colname = meta.getColumnName( i + 1 );
			int coltype = meta.getColumnType( i + 1 );
			String picture = getPicture( colname );
			// Image columns skip type formatting entirely. With fileImagePath /img/ and an image
			// field value A1.png the entry becomes a FileImage for /img/A1.png; a null or blank
			// field value leaves any earlier entry for the column in place.
			String imgfieldname = imgmap.get( colname );
			if ( imgfieldname != null ) {
				String imgfieldvalue = bean.getString( imgfieldname );
				String fullfilename = ( getFileImagePath() == null ? "" : getFileImagePath() ) + imgfieldvalue;
				if ( imgfieldvalue != null && imgfieldvalue.trim().length() > 0 ) {
					datamap.put( colname, new FileImage( new java.io.File(fullfilename)) );
				}
				continue;
			}
			switch ( coltype ) {
				case java.sql.Types.CHAR :
				case java.sql.Types.VARCHAR :
				case java.sql.Types.LONGVARCHAR :
				case java.sql.Types.CLOB :
				case java.sql.Types.BLOB :
						String str = bean.getString( colname );
						datamap.put(	colname, str == null ? ( isAllowNull() ? null : "" ) : str );
						break;
				case java.sql.Types.NUMERIC :
				case java.sql.Types.DECIMAL :
					// A blank pattern counts as missing only while defaults are on. For example, a
					// decimal column absent from picmap with defaults on gets #,###.## and is
					// stored as a formatted string; with defaults off and no pattern the
					// BigDecimal itself is stored.
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "#,###.##";
					}
					java.math.BigDecimal big = bean.getBigDecimal( colname );
					if ( picture == null ) {
						datamap.put( colname, big == null ? ( isAllowNull() ? null : "" ) : big );
					} else {
						datamap.put( colname, big == null ? ( isAllowNull() ? null : "" ) : format.formatDecimal( big, picture ) );
					}
					break;
				case java.sql.Types.FLOAT : 
				case java.sql.Types.DOUBLE : 
				case java.sql.Types.REAL : 
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "#,###.##";
					}
					// Unlike the text, decimal and date branches, the float and integer branches
					// apply no allowNull check to the value read.
					if ( picture == null ) {
						datamap.put(	colname, bean.getDouble( colname ) );
					} else {
						datamap.put(	colname, format.formatDecimal( bean.getDouble( colname ), picture ) );
					}
					break;
				case java.sql.Types.BIGINT :
				case java.sql.Types.INTEGER :
				case java.sql.Types.SMALLINT :
				case java.sql.Types.TINYINT :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "#,###";
					}
					if ( picture == null ) {
						datamap.put( colname, bean.getLong( colname ) );
					} else {
						datamap.put( colname, format.formatDecimal( bean.getLong( colname ), picture ) );
					}
					break;
				case java.sql.Types.DATE :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "dd/MM/yyyy";
					}
					java.sql.Date date = bean.getDate( colname );
					if ( picture == null ) {
						datamap.put(	colname, date == null ? ( isAllowNull() ? null : "" ) : date );
					} else {
						datamap.put(	colname, date == null ? ( isAllowNull() ? null : "" ) : format.formatDate( date, picture ) );
					}
					break;
				case java.sql.Types.TIME :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "HH:mm:ss";
					}
					java.sql.Time time = bean.getTime( colname );
					if ( picture == null ) {
						datamap.put(	colname, time == null ? ( isAllowNull() ? null : "" ) : time );
					} else {
						datamap.put(	colname, time == null ? ( isAllowNull() ? null : "" ) : format.formatTime( time, picture ) );
					}
					break;
				case java.sql.Types.TIMESTAMP :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "dd/MM/yyyy HH:mm:ss";
					}
					java.sql.Timestamp ts = bean.getTimestamp( colname );
					if ( picture == null ) {
						datamap.put(	colname, ts == null ? ( isAllowNull() ? null : "" ) : ts );
					} else {
						datamap.put(	colname, ts == null ? ( isAllowNull() ? null : "" ) : format.formatDate( ts, picture ) );
					}
					break;
				// Any other SQL type is stored as the bean's string value, with the same null rule
				// as text.
				default:
						String value = bean.getString( colname );
						datamap.put(	colname, value == null ? ( isAllowNull() ? null : "" ) : value );
						break;
			}
		}
		return datamap;
	}

	/**
	 * Strips the package, so com.fs.bean.TSOData becomes TSOData; a name with no dot is returned
	 * whole.
	 */
	protected String getClassName( Object object ) {
		String name = object.getClass().getName();
		int idx = name.lastIndexOf( "." );
		if ( idx > 0 ) {
			name = name.substring( idx + 1 );
		}
		return name;
	}

	/**
	 * A null field name or a null picmap gives null, which callers treat as no pattern.
	 */
	protected String getPicture( String fieldname ) {
		if ( fieldname != null && picmap != null ) {
			return picmap.get( fieldname );
		}
		return null;
	}

	/**
	 * Clears only datamap, so patterns, image mappings and flags survive; parse relies on this
	 * before it reads.
	 */
	public void clear() {
		datamap.clear();
	}

	/**
	 * Merges into the existing datamap rather than replacing it, so keys from earlier calls stay
	 * unless they are overwritten. Order matters: fetchData first stores raw copies under masters,
	 * elements and lists, and the blocks below replace those keys with converted versions whenever
	 * the bean supplies the enumerations or list.
	 */
	public void fetchResult( com.fs.bean.ctrl.BeanData bean ) throws java.lang.Exception {
		if ( bean == null ) {
			return ;
		}
		datamap = fetchData( bean, datamap );
		datamap.put( getClassName( bean ), bean );
		// Each master element becomes its own map through fetchData, with the same image and
		// pattern rules; null elements are dropped.
		java.util.Enumeration<com.fs.bean.ctrl.BeanData> en = bean.masterElements();
		if ( en != null ) {
			java.util.List list = new java.util.ArrayList();
			while( en.hasMoreElements() ) {
				com.fs.bean.ctrl.BeanData b = en.nextElement();
				if ( b != null ) {
					java.util.Map map = fetchData( b );
					if ( map != null ) {
						list.add( map );
					}
				}
			}
			datamap.put( "masters", list );
		}
		// Child elements are converted the same way and replace the elements entry.
		en = bean.childElements();
		if ( en != null ) {
			java.util.List list = new java.util.ArrayList();
			while( en.hasMoreElements() ) {
				com.fs.bean.ctrl.BeanData b = en.nextElement();
				if ( b != null ) {
					java.util.Map map = fetchData( b );
					if ( map != null ) {
						list.add( map );
					}
				}
			}
			datamap.put( "elements", list );
		}
		java.util.List list = bean.list();
		System.out.println( "DataContent : data list size = " + ( list == null ? 0 : list.size() ) );
		if ( list != null ) {
			java.util.List templist = new java.util.ArrayList();
			templist.addAll( list );
			java.util.List<java.util.Map> alist = new java.util.ArrayList<java.util.Map>();
			// Map entries pass through as they are; any other object is wrapped in a one-entry map
			// keyed by its fully qualified class name, such as a TSOData row under
			// com.fs.bean.TSOData, so the lists entry holds only maps.
			for( Object o : templist ) {
				if ( ( o instanceof java.util.Map ) ) {
					alist.add((java.util.Map)o);
				} else {
					java.util.Map amap = new java.util.HashMap();
					amap.put( o.getClass().getName(), o );
					alist.add(amap);
				}
			}
			System.out.println( "DataContent : contain lists size = " + alist.size() );
			datamap.put( "lists", alist );
		}
	}

	/**
	 * Converts the row rs is on now, so the caller must have called next. It uses the same type
	 * rules and defaults as fetchData but applies no image mapping, adds no lists and does not
	 * clear datamap first.
	 */
	public void fetchResult( java.sql.ResultSet rs ) throws Exception {
		java.sql.ResultSetMetaData meta = rs.getMetaData();
		int isz = meta.getColumnCount();
		for( int i = 0; i < isz; i++ ) {
			String colname = meta.getColumnName( i + 1 );
			int coltype = meta.getColumnType( i + 1 );
			String picture = getPicture( colname );
			switch ( coltype ) {
				case java.sql.Types.CHAR :
				case java.sql.Types.VARCHAR :
				case java.sql.Types.LONGVARCHAR :
				case java.sql.Types.CLOB :
				case java.sql.Types.BLOB :
						String str = rs.getString( colname );
						datamap.put(	colname, str == null ? ( isAllowNull() ? null : "" ) : str );
						break;
				case java.sql.Types.NUMERIC :
				case java.sql.Types.DECIMAL :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "#,###.##";
					}
					java.math.BigDecimal big = rs.getBigDecimal( colname );
					if ( picture == null ) {
						datamap.put( colname, big == null ? ( isAllowNull() ? null : "" ) : big );
					} else {
						datamap.put( colname, big == null ? ( isAllowNull() ? null : "" ) : format.formatDecimal( big, picture ) );
					}
					break;
				case java.sql.Types.FLOAT : 
				case java.sql.Types.DOUBLE : 
				case java.sql.Types.REAL : 
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "#,###.##";
					}
					if ( picture == null ) {
						datamap.put(	colname, rs.getDouble( colname ) );
					} else {
						datamap.put(	colname, format.formatDecimal( rs.getDouble( colname ), picture ) );
					}
					break;
				case java.sql.Types.BIGINT :
				case java.sql.Types.INTEGER :
				case java.sql.Types.SMALLINT :
				case java.sql.Types.TINYINT :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "#,###";
					}
					if ( picture == null ) {
						datamap.put( colname, rs.getLong( colname ) );
					} else {
						datamap.put( colname, format.formatDecimal( rs.getLong( colname ), picture ) );
					}
					break;
				case java.sql.Types.DATE :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "dd/MM/yyyy";
					}
					java.sql.Date date = rs.getDate( colname );
					if ( picture == null ) {
						datamap.put(	colname, date == null ? ( isAllowNull() ? null : "" ) : date );
					} else {
						datamap.put(	colname, date == null ? ( isAllowNull() ? null : "" ) : format.formatDate( date, picture ) );
					}
					break;
				case java.sql.Types.TIME :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "HH:mm:ss";
					}
					java.sql.Time time = rs.getTime( colname );
					if ( picture == null ) {
						datamap.put(	colname, time == null ? ( isAllowNull() ? null : "" ) : time );
					} else {
						datamap.put(	colname, time == null ? ( isAllowNull() ? null : "" ) : format.formatTime( time, picture ) );
					}
					break;
				case java.sql.Types.TIMESTAMP :
					if ( ( picture == null || picture.trim().length() <= 0 ) && isUsingDefaultPicture() ) {
						picture = "dd/MM/yyyy HH:mm:ss";
					}
					java.sql.Timestamp ts = rs.getTimestamp( colname );
					if ( picture == null ) {
						datamap.put(	colname, ts == null ? ( isAllowNull() ? null : "" ) : ts );
					} else {
						datamap.put(	colname, ts == null ? ( isAllowNull() ? null : "" ) : format.formatDate( ts, picture ) );
					}
					break;
				default:
						String value = rs.getString( colname );
						datamap.put(	colname, value == null ? ( isAllowNull() ? null : "" ) : value );
						break;
			}
		}
	}

	public Object get( String key ) {
		return datamap.get( key );
	}

	public java.util.Map<String,Object> getDataMap() {
		return datamap;
	}

	public String getFileImagePath() {
		return this.fileImagePath;
	}

	public java.util.Map<String,String> getFormaters() {
		return this.picmap;
	}

	public boolean isAllowNull() {
		return this.allowNull;
	}

	public boolean isUsingDefaultPicture() {
		return this.usingDefaultPicture;
	}

	/**
	 * Merges image-column mappings into imgmap and overwrites keys already there; null is ignored,
	 * and not even clear removes a mapping.
	 */
	public void obtain( java.util.Map<String,String> imgfieldmap ) {
		if ( imgfieldmap != null ) {
			imgmap.putAll( imgfieldmap );
		}
	}

	/**
	 * Clears datamap, then stores comma-separated name=value pairs as strings. Only the whole pair
	 * is trimmed, so a=1, b = 2 gives a mapped to 1 and "b " mapped to " 2". A pair with no = or
	 * with = first is skipped, and a comma at the very start stops the splitting, so all the rest
	 * is read as one pair.
	 */
	public void parse( String text ) throws Exception {
		clear();
		if ( text == null ) {
			return ;
		}
		int index = 0;
		while( true ) {
			index = text.indexOf( "," );
			String param = text;
			if ( index > 0 ) {
				param = text.substring( 0, index );
				text = text.substring( index + 1 );
			} 
			param = param.trim();
			int idx = param.indexOf( "=" );
			if ( idx > 0 ) {
				String aname = param.substring( 0, idx );
				String avalue = param.substring( idx + 1 );
				datamap.put( aname, avalue );
			}
			if ( index <= 0 ) {
				break;
			}
		}
	}

	public void setAllowNull( boolean allowNull ) {
		this.allowNull = allowNull;
	}

	public void setFileImagePath( String path ) {
		this.fileImagePath = path;
	}

	public void setFormaters( java.util.Map<String,String> formaters ) {
		this.picmap = formaters;
	}

	public void setUsingDefaultPicture( boolean using ) {
		this.usingDefaultPicture = using;
	}

	/**
	 * Joins the entries as key=value with ", " and prints null values as empty; the order follows
	 * the HashMap and is unspecified.
	 */
	public String toString() {
		int index = 0;
		StringBuilder sb = new StringBuilder();
		for( String key : datamap.keySet() ) {
			if ( key != null ) {
				if ( index > 0 ) {
					sb.append( ", " );
				}
				Object value = datamap.get( key );
				sb.append( key + "=" + (value == null ? "" : value) );
				index++;
			}
		}
		return sb.toString();
	}

}
