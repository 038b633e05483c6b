/*
 * Adds four string properties to those inherited from MyContact, with the same getters and setters
 * that store values as given; birthdate is a plain String, so nothing here checks or parses a date
 * format.
 */
package com.zalmelor.openfire.mycontact.model;

/**
 * A contact person of a supplier or customer organization.
 */
public class OrgContact extends MyContact {
	private String occupation;
	private String birthdate;
	private String orgName;
	private String orgId;

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

}
