package com.zalmelor.openfire.mycontact.model;

/**
 * Plain bean for a contact group, holding its id, owning party id and name. No field is validated.
 */
public class MyContactGroup {
	private String myContactGroupId;
	private String partyId;
	private String contactGroupName;
	
	public String getMyContactGroupId() {
		return myContactGroupId;
	}

	public void setMyContactGroupId(String myContactGroupId) {
		this.myContactGroupId = myContactGroupId;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getContactGroupName() {
		return contactGroupName;
	}

	public void setContactGroupName(String contactGroupName) {
		this.contactGroupName = contactGroupName;
	}
	
}
