/* Stand-in for the host's relationship instance: a named link from a source to a target resource. */
package com.ibm.sysmgmt.resource.collection;

public class RelationshipInstance {
	private final String name;
	private ResourceReference source;
	private ResourceReference target;
	private boolean existence = true;

	public RelationshipInstance(String id, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ResourceReference getSourceReference() {
		return source;
	}

	/** Instances are accepted where references are asked for; only the reference is kept. */
	public void setSourceReference(ResourceReference source) {
		this.source = source.getResourceReference();
	}

	public ResourceReference getTargetReference() {
		return target;
	}

	public void setTargetReference(ResourceReference target) {
		this.target = target.getResourceReference();
	}

	public boolean getExistence() {
		return existence;
	}

	public void setExistence(boolean existence) {
		this.existence = existence;
	}

	public String toString() {
		return source + " " + name + " " + target;
	}
}
