package com.fs.bean.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The calling user's variables (such as fsUser, fsBranch), handed in by a library caller and copied
 * into a GlobalBean by GlobalBean.obtain.
 */
public class AccessorBean {
	private final Map<String, Object> fsVars = new HashMap<String, Object>();

	public void setFsVar(String name, Object value) {
		fsVars.put(name, value);
	}

	public Map<String, Object> getFsVars() {
		// This is the live map, not a copy. GlobalBean.obtain copies from it at the time of that
		// call.
		return fsVars;
	}

}
