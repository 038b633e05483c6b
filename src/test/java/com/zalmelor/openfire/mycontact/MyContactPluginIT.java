/*
 * Sends MyContactsPlugin IQs in the com:zalmelor:mycontact namespace to the shared test host as
 * fixture users, then checks the replies and the my_contact table. The tests share one host and
 * one database. unloadedPluginNoLongerAnswers stops the host, so the next iq call runs fixture.sql
 * again and starts a new host. The update test writes rows that the other tests also read.
 */
package com.zalmelor.openfire.mycontact;

import static com.zalmelor.openfire.TestHost.iq;
import static com.zalmelor.openfire.TestHost.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

import com.zalmelor.openfire.TestHost;

class MyContactPluginIT {
	private static final String NAMESPACE = "com:zalmelor:mycontact";

	/**
	 * Returns the reply's MyContactsPlugin child, from which the tests read result and content as
	 * text.
	 */
	private static Element command(String user, String command, String content) throws Exception {
		return iq(user, NAMESPACE, "MyContactsPlugin", command, content).element("MyContactsPlugin");
	}

	/**
	 * The content element holds a further XML document as text, so callers parse it again with
	 * DocumentHelper.
	 */
	private static String listall(String user) throws Exception {
		return command(user, "listall", null).elementText("content");
	}

	@Test
	void unloadedPluginNoLongerAnswers() throws Exception {
		assertEquals("result", iq("it-plain", NAMESPACE, "MyContactsPlugin", "listall", null).attributeValue("type"));
		// Sends to the stopped host directly. The test expects that, with the plugins destroyed,
		// no handler answers the namespace, so IQRouter replies with its service-unavailable
		// error.
		Element reply = iq(TestHost.stop(), "it-plain", NAMESPACE, "MyContactsPlugin", "listall", null);
		assertEquals("error", reply.attributeValue("type"));
		assertTrue(reply.element("error").element("service-unavailable") != null);
	}

	@Test
	void listallShowsThePlainUsersOwnContacts() throws Exception {
		Element info = DocumentHelper.parseText(listall("it-plain")).getRootElement();
		assertEquals("Friends", info.element("myContactGroups").element("myContactGroup").elementText("contactGroupName"));
		Element contact = info.element("myContacts").element("myContact");
		assertEquals("Ann", contact.elementText("contactName"));
		assertEquals("Ann Street 1", contact.elementText("companyAddress"));
		// Counting the children shows that only one own contact is listed, not merely that Ann is
		// among them.
		assertEquals(1, info.element("myContacts").elements().size());
		Element supplier = info.element("supplierContacts").element("supplierContact");
		assertEquals("Supplier One", supplier.elementText("contactName"));
		assertEquals("Sam", supplier.element("orgContacts").element("orgContact").elementText("contactName"));
		assertEquals(1, info.element("supplierContacts").elements().size());
		Element customer = info.element("customerContacts").element("customerContact");
		assertEquals("Customer One", customer.elementText("contactName"));
		assertEquals("Kim", customer.element("orgContacts").element("orgContact").elementText("contactName"));
		assertEquals(1, info.element("customerContacts").elements().size());
	}

	@Test
	void listallScopeFollowsPermissionAndDepartments() throws Exception {
		String admin = listall("it-admin");
		for (String name : new String[] { "Supplier One", "Supplier Two", "Supplier Three", "Customer One", "Customer Three" }) {
			assertTrue(admin.contains(name), name);
		}
		// it-manager must see the Three organizations with Sue and Kay and none of One or Two, so
		// its scope is narrower than it-admin's full list.
		String manager = listall("it-manager");
		assertTrue(manager.contains("Supplier Three") && manager.contains("Sue"), manager);
		assertTrue(manager.contains("Customer Three") && manager.contains("Kay"), manager);
		assertFalse(manager.contains("Supplier One") || manager.contains("Supplier Two") || manager.contains("Customer One"), manager);
	}

	@Test
	void updateWritesTheFirstContact() throws Exception {
		// Edits the listall XML as text and sends it back whole. Fields left unedited, such as
		// companyAddress, must keep their stored values.
		String content = listall("it-plain").replace(">Ann<", ">Anna<").replace("13800000000", "13900000000");
		assertEquals("success", command("it-plain", "update", content).elementText("result"));
		assertEquals("Anna", query("SELECT contact_name FROM my_contact WHERE my_contact_id = 'it-c1'"));
		assertEquals("13900000000", query("SELECT telephone_number FROM my_contact WHERE my_contact_id = 'it-c1'"));
		assertEquals("Ann Street 1", query("SELECT company_address FROM my_contact WHERE my_contact_id = 'it-c1'"));

		// A document with only a command child has nothing to update, and the result holds a
		// message instead of success.
		String empty = "<my-contact-info id=\"1\"><command/></my-contact-info>";
		assertEquals("Thare is no data to be update.", command("it-plain", "update", empty).elementText("result"));
	}

	@Test
	void findSupplierContactFillsCompanyAddressAndPhone() throws Exception {
		// The request is listall's own output. The reply keeps that shape, with the org contacts'
		// company fields filled from their supplier.
		Element reply = command("it-plain", "findSupplierContact", listall("it-plain"));
		assertEquals("success", reply.elementText("result"));
		Element contact = DocumentHelper.parseText(reply.elementText("content")).getRootElement().element("supplierContacts")
				.element("supplierContact").element("orgContacts").element("orgContact");
		assertEquals("Supplier Road 9", contact.elementText("companyAddress"));
		assertEquals("5550101", contact.elementText("companyPhome"));
	}

	@Test
	void unknownCommandGivesAnEmptyReply() throws Exception {
		Element reply = command("it-plain", "nothing", null);
		// An unknown command gives neither a result nor a content element, and no error.
		assertEquals(0, reply.elements().size());
	}
}
