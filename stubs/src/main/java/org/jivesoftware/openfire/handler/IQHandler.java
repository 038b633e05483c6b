/*
 * Stand-in for Openfire's IQHandler, not Openfire itself.
 */
package org.jivesoftware.openfire.handler;

import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.xmpp.packet.IQ;

public abstract class IQHandler {

	public IQHandler(String moduleName) {
	}

	public abstract IQ handleIQ(IQ packet) throws UnauthorizedException;

	public abstract IQHandlerInfo getInfo();
}
