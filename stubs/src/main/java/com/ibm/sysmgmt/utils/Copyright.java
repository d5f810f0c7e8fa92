/* Stand-in for the host's copyright annotation: carries the notice text on a class. */
package com.ibm.sysmgmt.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Copyright {
	String value();
}
