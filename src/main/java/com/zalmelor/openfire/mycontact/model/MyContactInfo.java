package com.zalmelor.openfire.mycontact.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Payload for the contact IQ commands: groups, personal contacts, and supplier and customer
 * organizations. Lists start empty, so the add methods work without a setter call.
 */
public class MyContactInfo {
	private String command;
	private List<MyContactGroup> myContactGroups = new ArrayList<MyContactGroup>();
	private List<MyContact> myContacts = new ArrayList<MyContact>();

	private List<Organization> supplierContacts = new ArrayList<Organization>();
	private List<Organization> customerContacts = new ArrayList<Organization>();

	public void addCustomerContact(Organization myContact) {
		customerContacts.add(myContact);
	}

	public void addSupplierContact(Organization myContact) {
		supplierContacts.add(myContact);
	}

	public void addMyContactGroup(MyContactGroup myContactGroup) {
		myContactGroups.add(myContactGroup);
	}

	public void addMyContact(MyContact myContact) {
		myContacts.add(myContact);
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public List<MyContactGroup> getMyContactGroups() {
		return myContactGroups;
	}

	/**
	 * The setters keep the caller's list reference, so later add calls append to that same list.
	 */
	public void setMyContactGroups(List<MyContactGroup> myContactGroups) {
		this.myContactGroups = myContactGroups;
	}

	public List<MyContact> getMyContacts() {
		return myContacts;
	}

	public void setMyContacts(List<MyContact> myContacts) {
		this.myContacts = myContacts;
	}

	public List<Organization> getSupplierContacts() {
		return supplierContacts;
	}

	public void setSupplierContacts(List<Organization> supplierContacts) {
		this.supplierContacts = supplierContacts;
	}

	public List<Organization> getCustomerContacts() {
		return customerContacts;
	}

	public void setCustomerContacts(List<Organization> customerContacts) {
		this.customerContacts = customerContacts;
	}

	/**
	 * Parses a small sample document. The root element is fetched but not used, and parse errors
	 * are only printed.
	 */
	public static void main(String[] args) throws IOException, SAXException,
			Exception {

		String xml = " <my-contact-info id=\"1\">\n"
				+ "<command/>\n" + "</my-contact-info>\n";

		SAXReader saxReader = new SAXReader();

		try {
			Document document = saxReader.read(new StringReader(xml));
			document.getRootElement(); // 获取根节点
		} catch (DocumentException e) {
			e.printStackTrace();
		}

	}
}
