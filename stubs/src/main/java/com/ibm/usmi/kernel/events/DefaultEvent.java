/* Stand-in for the host's event: what happened, to which component and object, and how severe it is. */
package com.ibm.usmi.kernel.events;

import java.util.List;

public class DefaultEvent {
	private final String componentType;
	private final int severity;
	private final long objectID;
	private final String description;
	private long date;

	/**
	 * This stub keeps only componentType, severity, objectID and description; every other
	 * constructor argument is ignored.
	 */
	public DefaultEvent(String[] componentCategory, String componentType, String componentInstance, int severity,
			int notify, int clear, long sourceID, long objectID, String description, List<?> extendedData,
			Object locale, String owner, String reason) {
		this.componentType = componentType;
		this.severity = severity;
		this.objectID = objectID;
		this.description = description;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getComponentType() {
		return componentType;
	}

	public int getSeverity() {
		return severity;
	}

	public long getObjectID() {
		return objectID;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return "severity " + severity + " " + componentType + " OID " + objectID + ": " + description;
	}
}
