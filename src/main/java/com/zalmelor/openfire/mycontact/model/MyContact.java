/*
 * Holds the fourteen string properties of a contact in getter and setter pairs: each setter stores
 * its argument as given and each getter returns it unchanged, or null until it is set.
 */
package com.zalmelor.openfire.mycontact.model;

/**
 * Plain bean for a personal contact; Organization and OrgContact extend it. No field is validated.
 */
public class MyContact {
	/**
	 * The integration test reads and updates contacts by this id, for example the it-c1 row of
	 * my_contact.
	 */
	private String myContactId;
	private String myContactGroupId;
	private String partyId;
	private String contactName;
	private String nickname;
	/**
	 * Kept separate from phoneNumber. The update test changes and checks only the telephone_number
	 * column.
	 */
	private String telephoneNumber;
	private String phoneNumber;
	private String emailAddress;
	private String contactAddress;
	/**
	 * OrgContact inherits companyName, companyAddress, companyPhome and companyFax. The
	 * integration test expects findSupplierContact to fill companyAddress and companyPhome on org
	 * contacts.
	 */
	private String companyName;
	private String companyAddress;
	/**
	 * The accessor pair and the element that the integration test reads both use the name
	 * companyPhome.
	 */
	private String companyPhome;
	private String companyFax;
	private String remark;

	public String getMyContactId() {
		return myContactId;
	}

	public void setMyContactId(String myContactId) {
		this.myContactId = myContactId;
	}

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

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyPhome() {
		return companyPhome;
	}

	public void setCompanyPhome(String companyPhome) {
		this.companyPhome = companyPhome;
	}

	public String getCompanyFax() {
		return companyFax;
	}

	public void setCompanyFax(String companyFax) {
		this.companyFax = companyFax;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
