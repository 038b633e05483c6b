/*
 * Stand-in for Openfire's JiveGlobals, not Openfire itself: the settings are Java system properties.
 */
package org.jivesoftware.util;

public class JiveGlobals {

	public static String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}
}
