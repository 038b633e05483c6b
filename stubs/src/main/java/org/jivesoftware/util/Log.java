/*
 * Stand-in for Openfire's Log, not Openfire itself: errors go to standard error.
 */
package org.jivesoftware.util;

public class Log {

	public static void error(Throwable t) {
		t.printStackTrace();
	}
}
