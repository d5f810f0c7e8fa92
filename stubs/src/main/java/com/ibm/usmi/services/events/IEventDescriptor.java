/* Stand-in for the host's event descriptor type; the host reads no member of it here. */
package com.ibm.usmi.services.events;

public interface IEventDescriptor {
}
