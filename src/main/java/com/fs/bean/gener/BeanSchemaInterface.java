package com.fs.bean.gener;

/**
 * A source of named values that a bean's obtain copies from.
 */
public interface BeanSchemaInterface {

	/**
	 * The named value; a name that is not there gives an empty field.
	 */
	public BeanField getFieldByName(String name);

}
