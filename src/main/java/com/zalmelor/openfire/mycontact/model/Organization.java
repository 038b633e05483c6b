package com.zalmelor.openfire.mycontact.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact that is an organization, with its own list of OrgContact entries.
 */
public class Organization extends MyContact {
	List<OrgContact> orgContacts = new ArrayList<OrgContact>();

	public List<OrgContact> getOrgContacts() {
		return orgContacts;
	}

	public void setOrgContacts(List<OrgContact> orgContacts) {
		this.orgContacts = orgContacts;
	}

	public void addOrgContact(OrgContact myContact) {
		orgContacts.add(myContact);
	}

}
