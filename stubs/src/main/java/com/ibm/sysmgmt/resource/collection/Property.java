/* Stand-in for the host's resource property: a name, a value object and a type code. */
package com.ibm.sysmgmt.resource.collection;

public class Property {
	private final String name;
	private final Object value;
	private final int type;

	public Property(String name, Object value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/** The value as a String, null for none. */
	public String getValue() {
		return value == null ? null : value.toString();
	}

	public Object getValueObject() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
