/* Stand-in for the host's encryption service: decodes stored passwords. */
package com.ibm.lwi.security.interfaces;

public interface IEncryptionServices {
	String passwordDecode(String encoded);
}
