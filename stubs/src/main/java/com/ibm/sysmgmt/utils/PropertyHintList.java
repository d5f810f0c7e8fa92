/* Stand-in for the host's property hint list: named, typed properties with optional values. */
package com.ibm.sysmgmt.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyHintList {
	private final List<String> names;
	private final int[] types;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public PropertyHintList(String[] names, int[] types) {
		this.names = Arrays.asList(names);
		this.types = types;
	}

	/** True when the name is one of the listed properties. */
	public boolean contains(String name) {
		return names.contains(name);
	}

	public Object getAttributeValue(String name) {
		return values.get(name);
	}

	public void setAttributeValue(String name, Object value) {
		values.put(name, value);
	}

	public String toString() {
		return names + " " + Arrays.toString(types) + " " + values;
	}
}
