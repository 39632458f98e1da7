package com.fs.bean.misc;

/**
 * The SQL statement that reports and beans build: an ExecuteStatement under its usual name.
 */
public class KnSQL extends ExecuteStatement {

	/**
	 * There is no owner, so the error for an unbound placeholder names no class.
	 */
	public KnSQL() {
		super();
	}

	public KnSQL(Object owner) {
		super(owner);
	}

}
