package com.zalmelor.openfire.wangpan;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.user.User;
import org.xmpp.packet.IQ;

/**
 * Answers IQs in namespace com:zalmelor:wangpan whose WangpanPlugin child carries a command of
 * findToken, saveToken or clearToken.
 */
public class WangpanIQ extends IQHandler {
	private IQHandlerInfo info;

	public WangpanIQ() {
		super("WangpanIQ");
		this.info = new IQHandlerInfo("WangpanPlugin",
				"com:zalmelor:wangpan");
	}

	public IQ handleIQ(IQ packet) throws UnauthorizedException {
		IQ result = IQ.createResultIQ(packet);
		Element iq = packet.getElement();
		Element child = iq.element("WangpanPlugin");
		Element ce = child.element("command");
		String command = ce.getText();
		// The token is keyed by the sender's JID text before "@", so all resources of one account
		// share it.
		String user = org.apache.commons.lang.StringUtils.substringBefore(packet.getFrom().toString(),
				"@");
		// The reply always carries a WangpanPlugin child; an unrecognised or empty command leaves
		// it without children.
		Element root = result.setChildElement("WangpanPlugin",
				"com:zalmelor:wangpan");

		if ((command != null) && (command.equals("findToken"))) {
			String xml = User.getPropertyValue(user, WangpanPlugin.USER_TOKEN_KEY);

			Element cel = root.addElement("command");
			cel.setText("findToken");

			Element rel = root.addElement("result");
			rel.setText("success");

			Element content = root.addElement("content");
			// With no stored token the content element is still sent, but empty.
			if (xml != null) {
				xml = xml.replace("\n", "");
				content.setText(xml);
			}
		} else if ((command != null) && (command.equals("saveToken"))) {
			Element content = child.element("content");
			String tokenText = content.getText();

			Element cel = root.addElement("command");
			cel.setText("saveToken");

			Element rel = root.addElement("result");
			try {
				// On failure the result element holds the exception message instead of "success".
				User user1 = new User(user, null, null, null, null);
				user1.getProperties().put(WangpanPlugin.USER_TOKEN_KEY, tokenText);
				rel.setText("success");
			} catch (Exception e) {
				e.printStackTrace();
				rel.setText(e.getMessage());
			}
		} else if ((command != null) && (command.equals("clearToken"))) {
			Element cel = root.addElement("command");
			cel.setText("clearToken");

			Element rel = root.addElement("result");
			try {
				User user1 = new User(user, null, null, null, null);
				user1.getProperties().remove(WangpanPlugin.USER_TOKEN_KEY);
				rel.setText("success");
			} catch (Exception e) {
				e.printStackTrace();
				rel.setText(e.getMessage());
			}
		}
		return result;
	}

	public IQHandlerInfo getInfo() {
		return this.info;
	}
}
