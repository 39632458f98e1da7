package com.fs.bean.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The context a bean runs in: the action to run, the database section, the program id and named
 * variables (fsUser, fsBranch, fsSystemDate, ...).
 */
public class GlobalBean {
	private String fsAction;
	private String fsSection;
	private String fsProg;
	private final Map<String, Object> fsVars = new HashMap<String, Object>();

	public String getFsAction() {
		return fsAction;
	}

	public void setFsAction(String fsAction) {
		this.fsAction = fsAction;
	}

	public void setFsSection(String fsSection) {
		this.fsSection = fsSection;
	}

	public void setFsProg(String fsProg) {
		this.fsProg = fsProg;
	}

	public void setFsVar(String name, Object value) {
		fsVars.put(name, value);
	}

	/**
	 * Copies the accessor's variables in, replacing those of the same name.
	 */
	public void obtain(AccessorBean accessor) {
		// Names not in the accessor keep their values.
		fsVars.putAll(accessor.getFsVars());
	}

	/**
	 * The action's code, in any case: insert 2551, retrieve 2554, collect 2557; any other 0.
	 */
	public int parseAction() {
		// These match the action names that BeanData.process accepts. A null action gives 0.
		if ("insert".equalsIgnoreCase(fsAction)) return 2551;
		if ("retrieve".equalsIgnoreCase(fsAction)) return 2554;
		if ("collect".equalsIgnoreCase(fsAction)) return 2557;
		return 0;
	}

}
