/*
 * Stand-in for Openfire's IQHandlerInfo, not Openfire itself: the child element and namespace a
 * handler answers.
 */
package org.jivesoftware.openfire;

public class IQHandlerInfo {
	private final String namespace;

	public IQHandlerInfo(String name, String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}
}
