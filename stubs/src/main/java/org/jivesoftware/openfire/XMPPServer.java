/*
 * Stand-in for Openfire's XMPPServer, not Openfire itself: the one server instance and its IQ router.
 */
package org.jivesoftware.openfire;

public class XMPPServer {
	private static final XMPPServer INSTANCE = new XMPPServer();

	private final IQRouter iqRouter = new IQRouter();

	public static XMPPServer getInstance() {
		return INSTANCE;
	}

	public IQRouter getIQRouter() {
		return iqRouter;
	}
}
