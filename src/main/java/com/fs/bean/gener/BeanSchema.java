package com.fs.bean.gener;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Named values, each with a java.sql.Types type, in the order they were declared.
 */
public class BeanSchema implements BeanSchemaInterface {
	/** member name to its java.sql.Types type */
	protected final Map<String, Integer> schema = new LinkedHashMap<String, Integer>();
	/** member name to its value */
	protected final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Declares a member, or retypes one declared before.
	 */
	protected void addSchema(String name, int type) {
		// Retyping keeps the member's original position in the order.
		schema.put(name, type);
	}

	public void setMember(String name, Object value) {
		// This does not declare the member, so datas, getMetaData and insert ignore it.
		values.put(name, value);
	}

	public BeanField getFieldByName(String name) {
		return new BeanField(values.get(name));
	}

	/**
	 * Keeps each entry as a VARCHAR member, e.g. the -pr name=value parameters of a report.
	 */
	public void retain(Map<String, String> map) {
		// Members are declared in the map's iteration order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			addSchema(entry.getKey(), Types.VARCHAR);
			setMember(entry.getKey(), entry.getValue());
		}
	}

}
