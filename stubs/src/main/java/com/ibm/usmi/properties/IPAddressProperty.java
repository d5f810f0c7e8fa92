/* Stand-in for the host's IP address property: the addresses joined by commas, as IPv4Address. */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.Locale;

public class IPAddressProperty extends Property {
	public IPAddressProperty(String[] addresses, Locale locale) {
		super("IPv4Address", String.join(",", addresses), 20);
	}
}
