package com.zalmelor.openfire.mycontact;

import com.zalmelor.openfire.mycontact.model.MyContactInfo;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.xmpp.packet.IQ;

/**
 * Handles IQ requests with a MyContactsPlugin child in namespace com:zalmelor:mycontact. The reply
 * echoes the command and adds result and content elements.
 */
public class MyContactIQ extends IQHandler {
	private IQHandlerInfo info = null;

	public MyContactIQ() {
		super("MyContactIQ");
		// The IQ router matches incoming requests against this element name and namespace.
		info = new IQHandlerInfo("MyContactsPlugin", "com:zalmelor:mycontact");
	}

	@Override
	public IQ handleIQ(IQ packet) throws UnauthorizedException {
		IQ result = IQ.createResultIQ(packet);
		Element ele = packet.getElement();
		Element child = ele.element("MyContactsPlugin");
		Element cmd = child.element("command");

		String command = cmd.getText();
		// The user name is the part of the sender's JID before "@", e.g. "alice@host/res" gives
		// "alice".
		String user = StringUtils.substringBefore(packet.getFrom().toString(),
				"@");
		Element childResult = result.setChildElement("MyContactsPlugin",
				"com:zalmelor:mycontact");
		
		// Any other command returns an empty MyContactsPlugin result element.
		if (command != null && command.equals("listall")) {
			MyContactInfo info = MyContactManager.getContacts(user);
			String xml = MyContactManager.getXml(info);
			// Newlines are stripped before the XML is embedded as the text of the content element.
			xml = xml.replace("\n", "");
			Element cmdResult = childResult.addElement("command");
			cmdResult.setText("listall");

			Element res = childResult.addElement("result");
			res.setText("success");
			Element contentResult = childResult.addElement("content");
			if (xml != null) {
				contentResult.setText(xml);
			}
		} else if (command != null && command.equals("update")) {
			Element content = child.element("content");
			String contactInfoText = content.getText();
			

			MyContactInfo info = MyContactManager.getMyContactInfoFromXml(contactInfoText);

			Element cmdResult = childResult.addElement("command");
			cmdResult.setText("update");
			Element res = childResult.addElement("result");

			try {
				MyContactManager.updateMyContact(info);
				res.setText("success");
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the result element carries the exception message instead of
				// "success".
				res.setText(e.getMessage());
			}

		} else if (command != null && command.equals("findSupplierContact")) {
			Element cmdResult = childResult.addElement("command");
			cmdResult.setText("findSupplierContact");

			Element content = child.element("content");
			String contactInfoText = content.getText();

			MyContactInfo info = MyContactManager.getMyContactInfoFromXml(contactInfoText);
			try {
				MyContactManager.findSupplierContact(info);
				String xml = MyContactManager.getXml(info);
				xml = xml.replace("\n", "");
				cmdResult = childResult.addElement("command");
				cmdResult.setText("findSupplierContact");
				
				Element res=childResult.addElement("result");
				res.setText("success");
				Element contentResult = childResult.addElement("content");
				if (xml != null) {
					contentResult.setText(xml);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Element res =childResult.addElement("result");
				res.setText(e.getMessage());
			}

		}

		return result;
	}

	public IQHandlerInfo getInfo() {
		return info;
	}

}
