/*
 * Stand-in for Openfire's IQRouter, not Openfire itself: hands each IQ to the handler registered for
 * the namespace of its child element and returns that handler's reply.
 */
package org.jivesoftware.openfire;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.xmpp.packet.IQ;
import org.xmpp.packet.PacketError;

public class IQRouter {
	private final Map<String, IQHandler> handlers = new ConcurrentHashMap<String, IQHandler>();

	public void addHandler(IQHandler handler) {
		handlers.put(handler.getInfo().getNamespace(), handler);
	}

	public void removeHandler(IQHandler handler) {
		handlers.remove(handler.getInfo().getNamespace(), handler);
	}

	public IQ route(IQ packet) throws UnauthorizedException {
		Element child = packet.getChildElement();
		IQHandler handler = handlers.get(child.getNamespaceURI());
		if (handler != null) {
			return handler.handleIQ(packet);
		}
		IQ reply = IQ.createResultIQ(packet);
		reply.setChildElement(child.createCopy());
		reply.setError(PacketError.Condition.service_unavailable);
		return reply;
	}
}
