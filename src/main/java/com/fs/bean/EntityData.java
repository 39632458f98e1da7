package com.fs.bean;

import com.fs.bean.ctrl.BeanData;

/**
 * A plain BeanData with no schema of its own.
 */
public class EntityData extends BeanData {

	/**
	 * Calls BeanData's constructor, whose empty initialize() declares no table or members.
	 */
	public EntityData() {
		super();
	}

}
