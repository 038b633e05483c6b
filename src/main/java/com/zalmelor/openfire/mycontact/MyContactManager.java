/*
 * Builds and maintains a user's contact book from party, role, relationship and contact-mechanism
 * tables, and converts it to and from XML. getContacts fills one MyContactInfo by running six
 * queries in a fixed order on one connection: personal groups, personal contacts, supplier
 * organizations, supplier contacts, customer organizations and customer contacts. Each
 * organization query runs before its contact query because contacts are attached to organizations
 * through a map keyed by party id. The isAdmin check and the user's managed departments decide
 * whether the organization and contact queries are unfiltered, limited to records created by
 * department members, or limited to records the user created. updateMyContact and
 * findSupplierContact each read or write only the first entry of a MyContactInfo list, and getXml
 * and getMyContactInfoFromXml use the same Betwixt mapping resource so their XML round-trips.
 */
package com.zalmelor.openfire.mycontact;

import com.zalmelor.openfire.mycontact.model.MyContact;
import com.zalmelor.openfire.mycontact.model.MyContactGroup;
import com.zalmelor.openfire.mycontact.model.MyContactInfo;
import com.zalmelor.openfire.mycontact.model.OrgContact;
import com.zalmelor.openfire.mycontact.model.Organization;

import java.beans.IntrospectionException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.betwixt.io.BeanWriter;
import org.zalmelor.openfire.custom.Department;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.Log;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no instance state: every member is static, the SQL text lives in class constants, and each
 * method opens and closes its own connection from DbConnectionManager.
 */
public class MyContactManager {
	/**
	 * 获取联系人、联系人群组 sql 
	 */
	private static String QUERY_CONTACT_SQL="select b.* from my_contact b, user_login a where a.party_id=b.party_id and a.user_login_id=?";
	
	/**
	 * Maps the login id to its party_id through user_login and returns every my_contact_group row
	 * of that party; getContacts reads only my_contact_group_id and contact_group_name from the
	 * result.
	 */
	private static String QUERY_CONTACT_GROUP_SQL="select b.* from my_contact_group b, user_login a where a.party_id=b.party_id and a.user_login_id=?";
	
	/**
	 * 更新联系人群组
	 */
	private static String UPDATE_CONTACT_GROUP_ID_SQL="UPDATE my_contact  SET  my_contact_group_id=?"+
	"WHERE my_contact_id=?";
	
	/**
	 * 更新联系人资料
	 */
	private static String UPDATE_CONTACT_SQL="UPDATE my_contact  SET  contact_name=?, nickname=?, telephone_number=?, phone_number=?, email_address=?, "+
	" contact_address=?, company_name=?, company_address=?, company_phome=?, company_fax=?, remark=?, last_updated_stamp=? WHERE my_contact_id=?";
	
	
	/**
	 * Lists each contact mechanism id of a party together with its type id; findSupplierContact
	 * keeps one id per type, so when a party has several mechanisms of the same type, the row
	 * returned last decides which id is used.
	 */
	private static String QUERY_CONTACT_TYPE=
		"select ContactMech.contact_mech_id, ContactMech.contact_mech_type_id  "+
	  "from contact_mech ContactMech, party_contact_mech PartyContactMech "+
	  "where ContactMech.contact_mech_id = PartyContactMech.contact_mech_id "+
	  " and PartyContactMech.party_id=?";
	
	/**
	 * Reads the first address line of one postal_address mechanism; the single placeholder is a
	 * contact_mech_id taken from the QUERY_CONTACT_TYPE result.
	 */
	private static String QUERY_CONTACT_POSTAL_ADDRESS=
		"select address1 from postal_address  where contact_mech_id=?";
	
	/**
	 * Reads the number of one telecom_number mechanism; bound with the TELECOM_NUMBER id found by
	 * QUERY_CONTACT_TYPE.
	 */
	private static String QUERY_CONTACT_TELECOM_NUMBER=
		"select contact_number    from telecom_number  where contact_mech_id=?";
	
	/**
	 * Returns person contacts that sit on the CONTACT side of an enabled party_relationship whose
	 * other side is an enabled party with the SUPPLIER role. org_name is the organization's local
	 * group name, or its group name when the local one is null, for ACCOUNT relationships, and the
	 * person's first name otherwise. Phone and fax join area code, number and extension with '-'.
	 * The placeholder is the login that created the contact party. The left joins on contact
	 * mechanisms can return several rows for one contact, and getContacts turns each row into its
	 * own OrgContact.
	 */
	private static String QUERY_SUPPLIER_CONTACT="select contact.party_id as contact_id, contact.first_name as contact_name, "+ 
	" contact.nickname as nickname, "+
	" contact.occupation as occupation, contact.contact_number as mobile_number,contact.gender as gender,  "+ 
	"  contact.birth_date as birthdate,  CASE  WHEN prs.role_type_id_from  = 'ACCOUNT' THEN "+ 
  "      CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  "      END ELSE person.first_name  END as org_name , prs.party_id_from as org_id ,prs.comments as remark , (tn.area_code ||'-'"+
  "|| tn.contact_number||'-'||ex.extension) as  phone_number, "+ 
		"(tnfax.area_code ||'-'||"+ 
		" tnfax.contact_number||'-'||exfax.extension) as  fax_number, "+ 
		" cm.info_string as email_address, pa.address1 as contact_address "+ 
		" from party_relationship prs "+ 
		" inner join person contact on contact.party_id=prs.party_id_to "+ 
		" inner join party p on p.party_id=prs.party_id_from  "+ 
		" inner join party_role pr on p.party_id=pr.party_id "+ 
		" and pr.role_type_id='SUPPLIER'"+
		" left join party_role pra on p.party_id=pra.party_id "+ 
		" and pra.role_type_id='ACCOUNT'"+
		" left join party_contact_mech_purpose pcmp on pcmp.party_id = contact.party_id and pcmp.contact_mech_purpose_type_id = 'PHONE_WORK' "+ 
		" left join telecom_number tn on tn.contact_mech_id = pcmp.contact_mech_id "+ 
		" left join party_contact_mech ex on ex.party_id = contact.party_id and ex.contact_mech_id=pcmp.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpfax on pcmpfax.party_id = contact.party_id and pcmpfax.contact_mech_purpose_type_id = 'FAX_NUMBER' "+ 
		" left join telecom_number tnfax on tnfax.contact_mech_id = pcmpfax.contact_mech_id "+ 
		" left join party_contact_mech exfax on exfax.party_id = contact.party_id and exfax.contact_mech_id=pcmpfax.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpe on pcmpe.party_id = contact.party_id and pcmpe.contact_mech_purpose_type_id = 'PRIMARY_EMAIL' "+ 
		" left join contact_mech cm on cm.contact_mech_id = pcmpe.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpp on pcmpp.party_id = contact.party_id and pcmpp.contact_mech_purpose_type_id = 'SHIPPING_LOCATION' "+ 
		" left join postal_address pa on pa.contact_mech_id = pcmpp.contact_mech_id "+ 
		"    left join party_group  pg on pg.party_id=p.party_id " +
		" left join person  person on person.party_id=p.party_id "+
		" left join party ps on ps.party_id = prs.party_id_to "+
		" where  (prs.role_type_id_from = 'ACCOUNT' or prs.role_type_id_from = 'SUPPLIER') and prs.role_type_id_to='CONTACT' "+
		" and prs.status_id='PARTY_ENABLED'   and p.status_id='PARTY_ENABLED'  "+
		" and (pr.role_type_id='SUPPLIER' or pr.role_type_id='ACCOUNT') "+ 
		" and ps.created_by_user_login=? ";

	
	/**
	 * Same columns, joins and creator filter as QUERY_SUPPLIER_CONTACT, but the organization must
	 * hold the CUSTOMER role, so the result feeds the customer contacts that getContacts attaches
	 * to customer organizations.
	 */
	private static String QUERY_CUSTOMER_CONTACT=" select contact.party_id as contact_id, contact.first_name as contact_name, "+ 
	" contact.nickname as nickname, "+
	" contact.occupation as occupation, contact.contact_number as mobile_number,contact.gender as gender,  "+ 
	"  contact.birth_date as birthdate,  CASE  WHEN prs.role_type_id_from  = 'ACCOUNT' THEN "+ 
  "      CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  "      END ELSE person.first_name  END as org_name , prs.party_id_from as org_id ,prs.comments as remark , (tn.area_code ||'-'"+
  "|| tn.contact_number||'-'||ex.extension) as  phone_number, "+ 
		"(tnfax.area_code ||'-'||"+ 
		" tnfax.contact_number||'-'||exfax.extension) as  fax_number, "+ 
		" cm.info_string as email_address, pa.address1 as contact_address "+ 
		" from party_relationship prs "+ 
		" inner join person contact on contact.party_id=prs.party_id_to "+ 
		" inner join party p on p.party_id=prs.party_id_from  "+ 
		" inner join party_role pr on p.party_id=pr.party_id "+ 
		" and pr.role_type_id='CUSTOMER'"+
		" left join party_role pra on p.party_id=pra.party_id "+ 
		" and pra.role_type_id='ACCOUNT'"+
		" left join party_contact_mech_purpose pcmp on pcmp.party_id = contact.party_id and pcmp.contact_mech_purpose_type_id = 'PHONE_WORK' "+ 
		" left join telecom_number tn on tn.contact_mech_id = pcmp.contact_mech_id "+ 
		" left join party_contact_mech ex on ex.party_id = contact.party_id and ex.contact_mech_id=pcmp.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpfax on pcmpfax.party_id = contact.party_id and pcmpfax.contact_mech_purpose_type_id = 'FAX_NUMBER' "+ 
		" left join telecom_number tnfax on tnfax.contact_mech_id = pcmpfax.contact_mech_id "+ 
		" left join party_contact_mech exfax on exfax.party_id = contact.party_id and exfax.contact_mech_id=pcmpfax.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpe on pcmpe.party_id = contact.party_id and pcmpe.contact_mech_purpose_type_id = 'PRIMARY_EMAIL' "+ 
		" left join contact_mech cm on cm.contact_mech_id = pcmpe.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpp on pcmpp.party_id = contact.party_id and pcmpp.contact_mech_purpose_type_id = 'SHIPPING_LOCATION' "+ 
		" left join postal_address pa on pa.contact_mech_id = pcmpp.contact_mech_id "+ 
		"    left join party_group  pg on pg.party_id=p.party_id " +
		" left join person  person on person.party_id=p.party_id "+
		" left join party ps on ps.party_id = prs.party_id_to "+
		" where  (prs.role_type_id_from = 'ACCOUNT' or prs.role_type_id_from = 'CUSTOMER') and prs.role_type_id_to='CONTACT' "+
		" and prs.status_id='PARTY_ENABLED'   and p.status_id='PARTY_ENABLED'  "+
		" and (pr.role_type_id='CUSTOMER' or pr.role_type_id='ACCOUNT' ) "+ 
		" and ps.created_by_user_login=?";
	
	/**
	 * Returns one row per enabled party with the CUSTOMER role, shaped like a contact row so
	 * getContacts can fill an Organization. For PARTY_GROUP parties the names come from
	 * party_group; contact_name falls back to group_name when the local name is null or empty,
	 * while nickname and org_name fall back only on null. For other parties the names come from
	 * person. org_id is the party itself. mobile_number comes from any TELECOM_NUMBER mechanism of
	 * the party, so a party with several numbers yields several rows, and getContacts keeps only
	 * the first.
	 */
	private static String QUERY_CUSTOMER="select p.party_id as contact_id,    "+
  " CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "      CASE  WHEN pg.group_name_local is null or pg.group_name_local='' THEN pg.group_name ELSE pg.group_name_local "+ 
  "      END ELSE person.first_name  END as contact_name , "+ 
  "   CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  " CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  " END ELSE person.nickname  END as nickname , "+ 
  "    telecom.contact_number   as mobile_number , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "    null ELSE person.gender  END as gender , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "   null ELSE person.birth_date  END as birth_date , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "  	CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  " 	END "+ 
  "        ELSE person.first_name "+ 
  "     END as org_name , "+ 
  "    p.party_id as org_id , "+ 
  "    CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  " pg.comments ELSE null  END as remark , "+ 
  "     (tn.area_code ||'-'|| tn.contact_number||'-'||ex.extension) as  phone_number, "+ 
  "     (tnfax.area_code ||'-'|| tnfax.contact_number||'-'||exfax.extension) as  fax_number,  "+
  "      cm.info_string as email_address, pa.address1 as contact_address  "+
  "      from Party_Role pr  "+
  " inner join party p on p.party_id = pr.party_id and pr.role_type_id='CUSTOMER'  "+
  " and p.status_id='PARTY_ENABLED' "+
  " left join  person person on p.party_id = person.party_id  " +
  " left join party_group pg on p.party_id = pg.party_id    "+
  " left join party_contact_mech_purpose pcmp on pcmp.party_id = p.party_id and pcmp.contact_mech_purpose_type_id = 'PHONE_WORK'  "+
  "     left join telecom_number tn on tn.contact_mech_id = pcmp.contact_mech_id  "+
  "     left join party_contact_mech ex on ex.party_id = p.party_id and ex.contact_mech_id=pcmp.contact_mech_id  "+
  "     left join party_contact_mech_purpose pcmpfax on pcmpfax.party_id = p.party_id and pcmpfax.contact_mech_purpose_type_id = 'FAX_NUMBER'  "+
  "  left join telecom_number tnfax on tnfax.contact_mech_id = pcmpfax.contact_mech_id "+ 
  "  left join party_contact_mech exfax on exfax.party_id = p.party_id and exfax.contact_mech_id=pcmpfax.contact_mech_id  "+
  "  left join party_contact_mech_purpose pcmpe on pcmpe.party_id = p.party_id and pcmpe.contact_mech_purpose_type_id = 'PRIMARY_EMAIL'  "+
  "  left join contact_mech cm on cm.contact_mech_id = pcmpe.contact_mech_id "+ 
  "  left join party_contact_mech_purpose pcmpp on pcmpp.party_id = p.party_id and pcmpp.contact_mech_purpose_type_id = 'SHIPPING_LOCATION'  "+
  "left join postal_address pa on pa.contact_mech_id = pcmpp.contact_mech_id "+
" left join party_contact_mech ex1  "+
" 	inner join Contact_Mech cm1 on  ex1.Contact_Mech_id=cm1.Contact_Mech_id on ex1.party_id = p.party_id and  cm1.Contact_Mech_type_id='TELECOM_NUMBER'  "+
" 	left join Telecom_Number telecom on telecom.Contact_Mech_id=cm1.Contact_Mech_id  "+

    "  where p.created_by_user_login=?    ";
	/**
	 * Same as QUERY_CUSTOMER but selects parties with the SUPPLIER role; the placeholder is the
	 * login that created the party, and each row becomes at most one Organization in getContacts.
	 */
	private static String QUERY_SUPPLIER="select p.party_id as contact_id,    "+
  " CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "      CASE  WHEN pg.group_name_local is null or pg.group_name_local='' THEN pg.group_name ELSE pg.group_name_local "+ 
  "      END ELSE person.first_name  END as contact_name , "+ 
  "   CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  " CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  " END ELSE person.nickname  END as nickname , "+ 
  "    telecom.contact_number   as mobile_number , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "    null ELSE person.gender  END as gender , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "   null ELSE person.birth_date  END as birth_date , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "  	CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  " 	END "+ 
  "        ELSE person.first_name "+ 
  "     END as org_name , "+ 
  "    p.party_id as org_id , "+ 
  "    CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  " pg.comments ELSE null  END as remark , "+ 
  "     (tn.area_code ||'-'|| tn.contact_number||'-'||ex.extension) as  phone_number, "+ 
  "     (tnfax.area_code ||'-'|| tnfax.contact_number||'-'||exfax.extension) as  fax_number,  "+
  "      cm.info_string as email_address, pa.address1 as contact_address  "+
  "      from Party_Role pr  "+
  " inner join party p on p.party_id = pr.party_id and pr.role_type_id='SUPPLIER'  "+
  " and p.status_id='PARTY_ENABLED' "+
  " left join  person person on p.party_id = person.party_id  " +
  " left join party_group pg on p.party_id = pg.party_id    "+
  " left join party_contact_mech_purpose pcmp on pcmp.party_id = p.party_id and pcmp.contact_mech_purpose_type_id = 'PHONE_WORK'  "+
  "     left join telecom_number tn on tn.contact_mech_id = pcmp.contact_mech_id  "+
  "     left join party_contact_mech ex on ex.party_id = p.party_id and ex.contact_mech_id=pcmp.contact_mech_id  "+
  "     left join party_contact_mech_purpose pcmpfax on pcmpfax.party_id = p.party_id and pcmpfax.contact_mech_purpose_type_id = 'FAX_NUMBER'  "+
  "  left join telecom_number tnfax on tnfax.contact_mech_id = pcmpfax.contact_mech_id "+ 
  "  left join party_contact_mech exfax on exfax.party_id = p.party_id and exfax.contact_mech_id=pcmpfax.contact_mech_id  "+
  "  left join party_contact_mech_purpose pcmpe on pcmpe.party_id = p.party_id and pcmpe.contact_mech_purpose_type_id = 'PRIMARY_EMAIL'  "+
  "  left join contact_mech cm on cm.contact_mech_id = pcmpe.contact_mech_id "+ 
  "  left join party_contact_mech_purpose pcmpp on pcmpp.party_id = p.party_id and pcmpp.contact_mech_purpose_type_id = 'SHIPPING_LOCATION'  "+
  "left join postal_address pa on pa.contact_mech_id = pcmpp.contact_mech_id "+
" left join party_contact_mech ex1  "+
" 	inner join Contact_Mech cm1 on  ex1.Contact_Mech_id=cm1.Contact_Mech_id on ex1.party_id = p.party_id and  cm1.Contact_Mech_type_id='TELECOM_NUMBER'  "+
" 	left join Telecom_Number telecom on telecom.Contact_Mech_id=cm1.Contact_Mech_id  "+

    "  where p.created_by_user_login=? ";
	
	
	/**
	 * QUERY_SUPPLIER_CONTACT without the creator filter and with no placeholder; admins run it as
	 * is, and because it already ends inside a where clause, getContacts adds department scope by
	 * appending an " and ps.created_by_user_login in(...)" condition.
	 */
	private static String QUERY_SUPPLIER_CONTACT_ADMIN="select contact.party_id as contact_id, contact.first_name as contact_name, "+ 
	" contact.nickname as nickname, "+
	" contact.occupation as occupation, contact.contact_number as mobile_number,contact.gender as gender,  "+ 
	"  contact.birth_date as birthdate,  CASE  WHEN prs.role_type_id_from  = 'ACCOUNT' THEN "+ 
  "      CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  "      END ELSE person.first_name  END as org_name , prs.party_id_from as org_id ,prs.comments as remark , (tn.area_code ||'-'"+
  "|| tn.contact_number||'-'||ex.extension) as  phone_number, "+ 
		"(tnfax.area_code ||'-'||"+ 
		" tnfax.contact_number||'-'||exfax.extension) as  fax_number, "+ 
		" cm.info_string as email_address, pa.address1 as contact_address "+ 
		" from party_relationship prs "+ 
		" inner join person contact on contact.party_id=prs.party_id_to "+ 
		" inner join party p on p.party_id=prs.party_id_from  "+ 
		" inner join party_role pr on p.party_id=pr.party_id "+ 
		" and pr.role_type_id='SUPPLIER'"+
		" left join party_role pra on p.party_id=pra.party_id "+ 
		" and pra.role_type_id='ACCOUNT'"+
		" left join party_contact_mech_purpose pcmp on pcmp.party_id = contact.party_id and pcmp.contact_mech_purpose_type_id = 'PHONE_WORK' "+ 
		" left join telecom_number tn on tn.contact_mech_id = pcmp.contact_mech_id "+ 
		" left join party_contact_mech ex on ex.party_id = contact.party_id and ex.contact_mech_id=pcmp.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpfax on pcmpfax.party_id = contact.party_id and pcmpfax.contact_mech_purpose_type_id = 'FAX_NUMBER' "+ 
		" left join telecom_number tnfax on tnfax.contact_mech_id = pcmpfax.contact_mech_id "+ 
		" left join party_contact_mech exfax on exfax.party_id = contact.party_id and exfax.contact_mech_id=pcmpfax.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpe on pcmpe.party_id = contact.party_id and pcmpe.contact_mech_purpose_type_id = 'PRIMARY_EMAIL' "+ 
		" left join contact_mech cm on cm.contact_mech_id = pcmpe.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpp on pcmpp.party_id = contact.party_id and pcmpp.contact_mech_purpose_type_id = 'SHIPPING_LOCATION' "+ 
		" left join postal_address pa on pa.contact_mech_id = pcmpp.contact_mech_id "+ 
		"    left join party_group  pg on pg.party_id=p.party_id " +
		" left join person  person on person.party_id=p.party_id "+
		" left join party ps on ps.party_id = prs.party_id_to "+
		" where  (prs.role_type_id_from = 'ACCOUNT' or prs.role_type_id_from = 'SUPPLIER') and prs.role_type_id_to='CONTACT' "+
		" and prs.status_id='PARTY_ENABLED'   and p.status_id='PARTY_ENABLED'  "+
		" and (pr.role_type_id='SUPPLIER' or pr.role_type_id='ACCOUNT') "+ 
		"   ";

	
	/**
	 * Customer counterpart of QUERY_SUPPLIER_CONTACT_ADMIN: no placeholder and an open where
	 * clause, so the department filter in getContacts is appended with " and".
	 */
	private static String QUERY_CUSTOMER_CONTACT_ADMIN=" select contact.party_id as contact_id, contact.first_name as contact_name, "+ 
	" contact.nickname as nickname, "+
	" contact.occupation as occupation, contact.contact_number as mobile_number,contact.gender as gender,  "+ 
	"  contact.birth_date as birthdate,  CASE  WHEN prs.role_type_id_from  = 'ACCOUNT' THEN "+ 
  "      CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  "      END ELSE person.first_name  END as org_name , prs.party_id_from as org_id ,prs.comments as remark , (tn.area_code ||'-'"+
  "|| tn.contact_number||'-'||ex.extension) as  phone_number, "+ 
		"(tnfax.area_code ||'-'||"+ 
		" tnfax.contact_number||'-'||exfax.extension) as  fax_number, "+ 
		" cm.info_string as email_address, pa.address1 as contact_address "+ 
		" from party_relationship prs "+ 
		" inner join person contact on contact.party_id=prs.party_id_to "+ 
		" inner join party p on p.party_id=prs.party_id_from  "+ 
		" inner join party_role pr on p.party_id=pr.party_id "+ 
		" and pr.role_type_id='CUSTOMER'"+
		" left join party_role pra on p.party_id=pra.party_id "+ 
		" and pra.role_type_id='ACCOUNT'"+
		" left join party_contact_mech_purpose pcmp on pcmp.party_id = contact.party_id and pcmp.contact_mech_purpose_type_id = 'PHONE_WORK' "+ 
		" left join telecom_number tn on tn.contact_mech_id = pcmp.contact_mech_id "+ 
		" left join party_contact_mech ex on ex.party_id = contact.party_id and ex.contact_mech_id=pcmp.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpfax on pcmpfax.party_id = contact.party_id and pcmpfax.contact_mech_purpose_type_id = 'FAX_NUMBER' "+ 
		" left join telecom_number tnfax on tnfax.contact_mech_id = pcmpfax.contact_mech_id "+ 
		" left join party_contact_mech exfax on exfax.party_id = contact.party_id and exfax.contact_mech_id=pcmpfax.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpe on pcmpe.party_id = contact.party_id and pcmpe.contact_mech_purpose_type_id = 'PRIMARY_EMAIL' "+ 
		" left join contact_mech cm on cm.contact_mech_id = pcmpe.contact_mech_id "+ 
		" left join party_contact_mech_purpose pcmpp on pcmpp.party_id = contact.party_id and pcmpp.contact_mech_purpose_type_id = 'SHIPPING_LOCATION' "+ 
		" left join postal_address pa on pa.contact_mech_id = pcmpp.contact_mech_id "+ 
		"    left join party_group  pg on pg.party_id=p.party_id " +
		" left join person  person on person.party_id=p.party_id "+
		" left join party ps on ps.party_id = prs.party_id_to "+
		" where  (prs.role_type_id_from = 'ACCOUNT' or prs.role_type_id_from = 'CUSTOMER') and prs.role_type_id_to='CONTACT' "+
		" and prs.status_id='PARTY_ENABLED'   and p.status_id='PARTY_ENABLED'  "+
		" and (pr.role_type_id='CUSTOMER' or pr.role_type_id='ACCOUNT' ) "+ 
		" ";
	
	/**
	 * QUERY_CUSTOMER without any where clause; admins get every enabled customer party, and
	 * getContacts adds department scope by appending " where p.created_by_user_login in(...)".
	 */
	private static String QUERY_CUSTOMER_ADMIN="select p.party_id as contact_id,    "+
  " CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "      CASE  WHEN pg.group_name_local is null or pg.group_name_local='' THEN pg.group_name ELSE pg.group_name_local "+ 
  "      END ELSE person.first_name  END as contact_name , "+ 
  "   CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  " CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  " END ELSE person.nickname  END as nickname , "+ 
  "    telecom.contact_number   as mobile_number , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "    null ELSE person.gender  END as gender , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "   null ELSE person.birth_date  END as birth_date , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "  	CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  " 	END "+ 
  "        ELSE person.first_name "+ 
  "     END as org_name , "+ 
  "    p.party_id as org_id , "+ 
  "    CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  " pg.comments ELSE null  END as remark , "+ 
  "     (tn.area_code ||'-'|| tn.contact_number||'-'||ex.extension) as  phone_number, "+ 
  "     (tnfax.area_code ||'-'|| tnfax.contact_number||'-'||exfax.extension) as  fax_number,  "+
  "      cm.info_string as email_address, pa.address1 as contact_address  "+
  "      from Party_Role pr  "+
  " inner join party p on p.party_id = pr.party_id and pr.role_type_id='CUSTOMER'  "+
  " and p.status_id='PARTY_ENABLED' "+
  " left join  person person on p.party_id = person.party_id  " +
  " left join party_group pg on p.party_id = pg.party_id    "+
  " left join party_contact_mech_purpose pcmp on pcmp.party_id = p.party_id and pcmp.contact_mech_purpose_type_id = 'PHONE_WORK'  "+
  "     left join telecom_number tn on tn.contact_mech_id = pcmp.contact_mech_id  "+
  "     left join party_contact_mech ex on ex.party_id = p.party_id and ex.contact_mech_id=pcmp.contact_mech_id  "+
  "     left join party_contact_mech_purpose pcmpfax on pcmpfax.party_id = p.party_id and pcmpfax.contact_mech_purpose_type_id = 'FAX_NUMBER'  "+
  "  left join telecom_number tnfax on tnfax.contact_mech_id = pcmpfax.contact_mech_id "+ 
  "  left join party_contact_mech exfax on exfax.party_id = p.party_id and exfax.contact_mech_id=pcmpfax.contact_mech_id  "+
  "  left join party_contact_mech_purpose pcmpe on pcmpe.party_id = p.party_id and pcmpe.contact_mech_purpose_type_id = 'PRIMARY_EMAIL'  "+
  "  left join contact_mech cm on cm.contact_mech_id = pcmpe.contact_mech_id "+ 
  "  left join party_contact_mech_purpose pcmpp on pcmpp.party_id = p.party_id and pcmpp.contact_mech_purpose_type_id = 'SHIPPING_LOCATION'  "+
  "left join postal_address pa on pa.contact_mech_id = pcmpp.contact_mech_id "+
" left join party_contact_mech ex1  "+
" 	inner join Contact_Mech cm1 on  ex1.Contact_Mech_id=cm1.Contact_Mech_id on ex1.party_id = p.party_id and  cm1.Contact_Mech_type_id='TELECOM_NUMBER'  "+
" 	left join Telecom_Number telecom on telecom.Contact_Mech_id=cm1.Contact_Mech_id  "+

    "  ";
	/**
	 * Supplier counterpart of QUERY_CUSTOMER_ADMIN; it has no where clause, so the department
	 * filter in getContacts starts with " where".
	 */
	private static String QUERY_SUPPLIER_ADMIN="select p.party_id as contact_id,    "+
  " CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "      CASE  WHEN pg.group_name_local is null or pg.group_name_local='' THEN pg.group_name ELSE pg.group_name_local "+ 
  "      END ELSE person.first_name  END as contact_name , "+ 
  "   CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  " CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  " END ELSE person.nickname  END as nickname , "+ 
  "    telecom.contact_number   as mobile_number , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "    null ELSE person.gender  END as gender , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "   null ELSE person.birth_date  END as birth_date , "+ 
  "     CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  "  	CASE  WHEN pg.group_name_local is null THEN pg.group_name ELSE pg.group_name_local "+ 
  " 	END "+ 
  "        ELSE person.first_name "+ 
  "     END as org_name , "+ 
  "    p.party_id as org_id , "+ 
  "    CASE  WHEN p.party_type_id  = 'PARTY_GROUP' THEN "+ 
  " pg.comments ELSE null  END as remark , "+ 
  "     (tn.area_code ||'-'|| tn.contact_number||'-'||ex.extension) as  phone_number, "+ 
  "     (tnfax.area_code ||'-'|| tnfax.contact_number||'-'||exfax.extension) as  fax_number,  "+
  "      cm.info_string as email_address, pa.address1 as contact_address  "+
  "      from Party_Role pr  "+
  " inner join party p on p.party_id = pr.party_id and pr.role_type_id='SUPPLIER'  "+
  " and p.status_id='PARTY_ENABLED' "+
  " left join  person person on p.party_id = person.party_id  " +
  " left join party_group pg on p.party_id = pg.party_id    "+
  " left join party_contact_mech_purpose pcmp on pcmp.party_id = p.party_id and pcmp.contact_mech_purpose_type_id = 'PHONE_WORK'  "+
  "     left join telecom_number tn on tn.contact_mech_id = pcmp.contact_mech_id  "+
  "     left join party_contact_mech ex on ex.party_id = p.party_id and ex.contact_mech_id=pcmp.contact_mech_id  "+
  "     left join party_contact_mech_purpose pcmpfax on pcmpfax.party_id = p.party_id and pcmpfax.contact_mech_purpose_type_id = 'FAX_NUMBER'  "+
  "  left join telecom_number tnfax on tnfax.contact_mech_id = pcmpfax.contact_mech_id "+ 
  "  left join party_contact_mech exfax on exfax.party_id = p.party_id and exfax.contact_mech_id=pcmpfax.contact_mech_id  "+
  "  left join party_contact_mech_purpose pcmpe on pcmpe.party_id = p.party_id and pcmpe.contact_mech_purpose_type_id = 'PRIMARY_EMAIL'  "+
  "  left join contact_mech cm on cm.contact_mech_id = pcmpe.contact_mech_id "+ 
  "  left join party_contact_mech_purpose pcmpp on pcmpp.party_id = p.party_id and pcmpp.contact_mech_purpose_type_id = 'SHIPPING_LOCATION'  "+
  "left join postal_address pa on pa.contact_mech_id = pcmpp.contact_mech_id "+
" left join party_contact_mech ex1  "+
" 	inner join Contact_Mech cm1 on  ex1.Contact_Mech_id=cm1.Contact_Mech_id on ex1.party_id = p.party_id and  cm1.Contact_Mech_type_id='TELECOM_NUMBER'  "+
" 	left join Telecom_Number telecom on telecom.Contact_Mech_id=cm1.Contact_Mech_id  "+

    "  ";
	/**
	 * Subquery listing the login ids of parties employed by a department; it ends inside its where
	 * clause, so getContacts appends " and " plus the department condition and then the closing
	 * parenthesis of the surrounding in(...).
	 */
	private static String QUERY_DEPARTMENTS="select ul.user_login_id from employment emp  inner join user_login ul on ul.party_id = emp.party_id_to where emp.role_type_id_from = 'DEPARTMENT' and emp.role_type_id_to='EMPLOYEE' ";
	
	/**
	 * Counts the permissions the login holds through its security groups among the two listed
	 * permission ids; a count of at least one makes isAdmin return true.
	 */
	private static String QUERY_ADMIN="select count(*) from user_login_security_group ulsg, security_group_permission sg  "+
	 " where ulsg.group_id=sg.group_id and  sg.permission_id in('FULLADMIN','HUMANRES_COSTWRITE_MANAGER') and ulsg.user_login_id = ?";
	
	/**
	 * Returns true only when the permission count query succeeds and counts at least one; any
	 * exception, including a failed connection, is logged and yields false, so the user is then
	 * scoped by departments or by their own records.
	 */
	private static boolean isAdmin(String user ){
		 boolean retval = false;
		    Connection con = null;
		    PreparedStatement pstmt = null;
		    try {
		        con = DbConnectionManager.getConnection();
		        pstmt = con.prepareStatement(QUERY_ADMIN);
		        pstmt.setString(1, user);
		        ResultSet rs = pstmt.executeQuery();
		        // A count(*) query returns one row even when nothing matches, so the zero count is
		        // what normally leads to false.
		        if(rs.next()){
		          int count = rs.getInt(1);
		          if(count>0){
		            retval = true;
		          }
		        }
		        rs.close();
		    }
		    catch (Exception sqle) {
		        Log.error(sqle);
		    }
		    finally {
		        // Statement and connection are closed in separate try blocks, so a failure while
		        // closing the statement is logged and the connection is still closed.
		        try {
		            if (pstmt != null) {
		                pstmt.close();
		            }
		        }
		        catch (Exception e) {
		            Log.error(e);
		        }
		        try {
		            if (con != null) {
		                con.close();
		            }
		        }
		        catch (Exception e) {
		            Log.error(e);
		        }
		    }
		    
		    return retval;
	}
	
	
	/**
	 * <li>联系人资料查询
	 * <li>
	 * <li>供应商联系人只有一个
	 * <li>
	 * @param info
	 * @return
	 * @throws Exception 
	 */
	
	public static boolean findSupplierContact(MyContactInfo info) throws Exception{
		// Only the first supplier organization and its first contact are examined, as the Javadoc
		// states; an empty supplier list returns false without touching the database.
		if(info.getSupplierContacts().size()==0){
			return false;
		}
		Organization org=info.getSupplierContacts().get(0);
		
		// A null first organization or one with no contacts also returns false before any
		// connection is opened.
		if(org==null||org.getOrgContacts().size()==0){
			return false;
		}
		
		// The party looked up is the contact's org id, so the address and phone found are the
		// organization's and are written into the contact's company fields, not its personal ones.
		OrgContact orgContact=org.getOrgContacts().get(0);
		Connection con = null;
	    PreparedStatement pstmt = null;
	    try {
	        con = DbConnectionManager.getConnection();
	        pstmt = con.prepareStatement(QUERY_CONTACT_TYPE);
	        pstmt.setString(1, orgContact.getOrgId());
	        ResultSet rs = pstmt.executeQuery();
	        // Maps mechanism type id to mechanism id; later rows of the same type overwrite
	        // earlier ones.
	        Map<String ,String> map=new HashMap<String, String>();
	        while(rs.next()){
	        	map.put(rs.getString("contact_mech_type_id"), rs.getString("contact_mech_id"));
	        }
	        rs.close();
	        // The postal query runs only when the party has a POSTAL_ADDRESS mechanism; the
	        // previous statement is closed before the variable is reused so that only one
	        // statement is open at a time.
	        if(map.get("POSTAL_ADDRESS")!=null){
	        	pstmt.close();
	        	pstmt = con.prepareStatement(QUERY_CONTACT_POSTAL_ADDRESS);
		        pstmt.setString(1, map.get("POSTAL_ADDRESS"));
		        rs = pstmt.executeQuery();
		        // Every non-blank address1 overwrites the company address, so the last non-blank
		        // row wins, and blank or null rows leave the existing value unchanged.
		        while(rs.next()){
		        	String tel=rs.getString("address1");
		        	if(tel!=null&&tel.trim().length()>0){
		        		orgContact.setCompanyAddress(tel);
		        	}
		        }
		        rs.close();
	        }
	        // Same pattern for the phone: it runs only when a TELECOM_NUMBER mechanism exists, and
	        // the last non-blank contact_number becomes the company phone.
	        if(map.get("TELECOM_NUMBER")!=null){
	        	pstmt.close();
	        	pstmt = con.prepareStatement(QUERY_CONTACT_TELECOM_NUMBER);
		        pstmt.setString(1, map.get("TELECOM_NUMBER"));
		        rs = pstmt.executeQuery();
		        while(rs.next()){
		        	String tel=rs.getString("contact_number");
		        	if(tel!=null&&tel.trim().length()>0){
		        		orgContact.setCompanyPhome(tel);
		        	}
		        }
		        rs.close();
	        }
	        
	    }
	    catch (SQLException sqle) {
	        // SQL failures are logged and rethrown, so the caller sees an exception instead of a
	        // false result.
	        Log.error(sqle);
	        throw sqle;
	    }
	    finally {
	        try {
	            if (pstmt != null) {
	                pstmt.close();
	            }
	        }
	        catch (Exception e) {
	            // Close failures are rethrown as well; an exception thrown from this finally block
	            // replaces any exception already leaving the try block.
	            Log.error(e);
	            throw e;
	        }
	        try {
	            if (con != null) {
	                con.close();
	            }
	        }
	        catch (Exception e) {
	            Log.error(e);
	            throw e;
	        }
	    }
	    
	    
		
		// True means the lookups ran, not that a value was found; with neither mechanism present,
		// the contact's fields stay as they were.
		return true;
	}
	
	
	
	
	/**
	 * <li>更新联系人资料
	 * <li>
	 * <li>
	 * @param info
	 * @return
	 * @throws Exception 
	 */
	
	public static boolean updateMyContact(MyContactInfo info) throws Exception{
		// An empty contact list is an error here, unlike findSupplierContact, which returns false;
		// only the first contact is written and any others are ignored.
		if(info.getMyContacts().size()==0){
			throw new Exception("Thare is no data to be update.");
		}
		MyContact myContact=info.getMyContacts().get(0);
		Connection con = null;
	    PreparedStatement pstmt = null;
	    try {
	        con = DbConnectionManager.getConnection();
	        // The bind order must follow the placeholders of UPDATE_CONTACT_SQL: 1 to 11 are the
	        // contact fields from contact_name to remark, 12 is last_updated_stamp and 13 is the
	        // my_contact_id used in the WHERE clause.
	        pstmt = con.prepareStatement(UPDATE_CONTACT_SQL);
	        pstmt.setString(1, myContact.getContactName());
	        pstmt.setString(2, myContact.getNickname());
	        // telephone_number is bound as a long: a non-blank value goes through Long.parseLong
	        // without trimming, so "13800000000" is stored as that number, while "138-0000" or "
	        // 123" throws NumberFormatException, which is not a SQLException and so propagates
	        // after the finally block closes resources.
	        if(myContact.getTelephoneNumber()!=null&&myContact.getTelephoneNumber().trim().length()!=0){
	        	pstmt.setLong(3, Long.parseLong(myContact.getTelephoneNumber()));
	        }else{
	        	
	        	// A null or blank telephone is stored as a NUMERIC SQL NULL rather than zero.
	        	pstmt.setNull(3, Types.NUMERIC);
	        	
	        }
	        pstmt.setString(4, myContact.getPhoneNumber());
	        pstmt.setString(5, myContact.getEmailAddress());
	        pstmt.setString(6, myContact.getContactAddress());
	        pstmt.setString(7, myContact.getCompanyName());
	        pstmt.setString(8, myContact.getCompanyAddress());
	        pstmt.setString(9, myContact.getCompanyPhome());
	        pstmt.setString(10, myContact.getCompanyFax());
	        pstmt.setString(11, myContact.getRemark());
	        // The update stamp is the application server's current time at the moment of the call,
	        // not a value supplied by the client.
	        pstmt.setTimestamp(12, new Timestamp((new java.util.Date()).getTime()));
	        pstmt.setString(13, myContact.getMyContactId());
	        // If no row has the given my_contact_id, the update changes nothing and the method
	        // still returns true.
	        pstmt.executeUpdate();
	    }
	    catch (SQLException sqle) {
	        Log.error(sqle);
	        throw sqle;
	    }
	    finally {
	        try {
	            if (pstmt != null) {
	                pstmt.close();
	            }
	        }
	        catch (Exception e) {
	            Log.error(e);
	            throw e;
	        }
	        try {
	            if (con != null) {
	                con.close();
	            }
	        }
	        catch (Exception e) {
	            Log.error(e);
	            throw e;
	        }
	    }
		return true;
	}
	
	/**
	 * 查询个人联系人资料
	 * 
	 * @param user
	 * @return
	 */
	public static MyContactInfo getContacts(String user){
		// The result is filled step by step; if a later query fails, the parts loaded before the
		// failure are still returned.
		MyContactInfo info=new MyContactInfo();
		// The admin check uses its own connection and runs before the main connection is opened.
		boolean isAdmin=isAdmin(user);
		List<String> depts = new ArrayList<String>();
		// For non-admins, depts starts with the directly managed departments, and
		// Department.findDepartments is then given both lists; when the user manages none, depts
		// stays empty and every later query is limited to records the user created.
		if(!isAdmin){
			List<String> managedDepts=Department.findUserManagedDepartments(user);
			if(managedDepts!=null&&managedDepts.size()>0){
				depts.addAll(managedDepts);
				Department.findDepartments(managedDepts, depts);
			}
		}
		Connection con = null;
	    PreparedStatement pstmt = null;
	    try {
	        // One connection serves all six queries; each statement is closed before the next is
	        // prepared, and the last one is closed in finally.
	        con = DbConnectionManager.getConnection();
	        pstmt = con.prepareStatement(QUERY_CONTACT_GROUP_SQL);
	        pstmt.setString(1, user);
	        ResultSet rs = pstmt.executeQuery();
	        while (rs.next()) {
	        	MyContactGroup group=new MyContactGroup();
	            group.setMyContactGroupId(rs.getString("my_contact_group_id"));
	            group.setContactGroupName(rs.getString("contact_group_name"));
	            // The group's partyId is set to the login id passed in, not to the party_id column
	            // of the row.
	            group.setPartyId(user);
	            
	            info.addMyContactGroup(group);
	        }
	        rs.close();
	        pstmt.close();
	        // Personal contacts come straight from my_contact for the same login, and every row
	        // becomes a MyContact with no deduplication.
	        pstmt = con.prepareStatement(QUERY_CONTACT_SQL);
	        pstmt.setString(1, user);
	        rs = pstmt.executeQuery();
	        while (rs.next()) {
	        	MyContact mycontact=new MyContact();
	
	        	mycontact.setCompanyAddress(rs.getString("company_address"));
	        	mycontact.setCompanyFax(rs.getString("company_fax"));
	        	mycontact.setCompanyName(rs.getString("company_name"));
	        	mycontact.setCompanyPhome(rs.getString("company_phome"));
	        	mycontact.setContactAddress(rs.getString("contact_address"));
	        	mycontact.setContactName(rs.getString("contact_name"));
	        	mycontact.setEmailAddress(rs.getString("email_address"));
	        	mycontact.setMyContactGroupId(rs.getString("my_contact_group_id"));
	        	mycontact.setMyContactId(rs.getString("my_contact_id"));
	        	mycontact.setNickname(rs.getString("nickname"));
	        	mycontact.setPhoneNumber(rs.getString("phone_number"));
	        	mycontact.setRemark(rs.getString("remark"));
	        	mycontact.setTelephoneNumber(rs.getString("telephone_number"));
	        	// As with groups, partyId holds the login id.
	        	mycontact.setPartyId(user);
	            
	            
	            
	            info.addMyContact(mycontact);
	        }
	        rs.close();
	        pstmt.close();
	        
	        // Keyed by the org query's contact_id. It first deduplicates organization rows and
	        // then lets contacts find their organization, so each organization query must finish
	        // before its contact query runs.
	        Map<String ,Organization> orgs=new HashMap<String, Organization>();
	        
	        // Scope choice, reused for all four organization and contact queries: admins get
	        // everything, department managers get records created by employees of their
	        // departments, and anyone else gets only records they created, which is the only
	        // branch with a placeholder to bind.
	        if(isAdmin){
	        	pstmt = con.prepareStatement(QUERY_SUPPLIER_ADMIN);
	        }else if(depts.size()>0){
        		// For example, the result reads "... where p.created_by_user_login in(select
        		// ul.user_login_id from employment emp ... where ... and <cond>)", where <cond> is
        		// whatever Department.getDeptIdIn returns for emp.party_id_from and depts.
        		String sql=QUERY_SUPPLIER_ADMIN+"  where p.created_by_user_login in("+QUERY_DEPARTMENTS+" and "+
    			Department.getDeptIdIn("emp.party_id_from", depts)+")";
	        	pstmt = con.prepareStatement(sql);
	        
	        }else{
	        	pstmt = con.prepareStatement(QUERY_SUPPLIER);
	        	pstmt.setString(1, user);
	        }
	        
	        
	     
	        rs = pstmt.executeQuery();
	        while (rs.next()) {
	        	// The joins can produce several rows per party, for example one per telecom
	        	// number; only the first row of each contact_id becomes an Organization, and later
	        	// rows are skipped.
	        	String party_id=rs.getString("contact_id");
	        	if(orgs.containsKey(party_id)){
	        		continue;
	        	}
	        	
	        	Organization mycontact=new Organization();
	
	        	mycontact.setContactAddress(rs.getString("contact_address"));
	        	mycontact.setContactName(rs.getString("contact_name"));
	        	mycontact.setEmailAddress(rs.getString("email_address"));
	        	mycontact.setMyContactId(rs.getString("contact_id"));
	        	mycontact.setNickname(rs.getString("nickname"));
	        	mycontact.setPhoneNumber(rs.getString("phone_number"));
	        	mycontact.setRemark(rs.getString("remark"));
	        	// The per-party mobile_number column goes into the telephone field, while the
	        	// joined work phone goes into phoneNumber.
	        	mycontact.setTelephoneNumber(rs.getString("mobile_number"));
	        	mycontact.setPartyId(user);
	            
	            
	            
	            info.addSupplierContact(mycontact);
	            
	            orgs.put(party_id, mycontact);
	        }
	        
	        
	        rs.close();
	        pstmt.close();
	        
	        
	        
	        
	        // The contact queries use the same three-way scope, but the admin text already ends in
	        // a where clause, so the department condition is joined with " and" and applies to the
	        // creator of the contact party.
	        if(isAdmin){
	        	pstmt = con.prepareStatement(QUERY_SUPPLIER_CONTACT_ADMIN);
	        }else if(depts.size()>0){
        		String sql=QUERY_SUPPLIER_CONTACT_ADMIN+"  and  ps.created_by_user_login in("+QUERY_DEPARTMENTS+" and "+
    			Department.getDeptIdIn("emp.party_id_from", depts)+")";
	        	pstmt = con.prepareStatement(sql);
	        
	        }else{
	        	pstmt = con.prepareStatement(QUERY_SUPPLIER_CONTACT);
	        	pstmt.setString(1, user);
	        }
	        rs = pstmt.executeQuery();
	        // Each row becomes its own OrgContact with no deduplication; org_name fills both
	        // companyName and orgName.
	        while (rs.next()) {
	        	OrgContact mycontact=new OrgContact();
	
	        	mycontact.setCompanyName(rs.getString("org_name"));
	        	mycontact.setContactName(rs.getString("contact_name"));
	        	mycontact.setEmailAddress(rs.getString("email_address"));
	        	mycontact.setMyContactId(rs.getString("contact_id"));
	        	mycontact.setNickname(rs.getString("nickname"));
	        	mycontact.setPhoneNumber(rs.getString("phone_number"));
	        	mycontact.setRemark(rs.getString("remark"));
	        	mycontact.setTelephoneNumber(rs.getString("mobile_number"));
	        	mycontact.setOccupation(rs.getString("occupation"));
	        	mycontact.setBirthdate(rs.getString("birthdate"));
	        	mycontact.setOrgName(rs.getString("org_name"));
	        	mycontact.setOrgId(rs.getString("org_id"));
	        	mycontact.setPartyId(user);
	        	
	        	// Contacts whose org_id was not loaded as a supplier organization above, for
	        	// example because that organization falls outside the user's scope, are dropped
	        	// rather than added anywhere.
	        	Organization org=orgs.get(mycontact.getOrgId());
	        	if(org!=null){
	        		org.addOrgContact(mycontact);
	        	}
	        }
	        rs.close();
	        pstmt.close();
	        // Clearing the map stops customer contacts from attaching to supplier organizations; a
	        // party that is both supplier and customer gets a separate Organization in each list.
	        orgs.clear();
	        
	        // Customer organizations use the same scope rules and SQL suffixes as the supplier
	        // ones.
	        if(isAdmin){
	        	pstmt = con.prepareStatement(QUERY_CUSTOMER_ADMIN);
	        }else if(depts.size()>0){
        		String sql=QUERY_CUSTOMER_ADMIN+"  where p.created_by_user_login in("+QUERY_DEPARTMENTS+" and "+
    			Department.getDeptIdIn("emp.party_id_from", depts)+")";
	        	pstmt = con.prepareStatement(sql);
	        
	        }else{
	        	pstmt = con.prepareStatement(QUERY_CUSTOMER);
	        	pstmt.setString(1, user);
	        }
	        
	        
	        
	        
	        
	        
	        
	        rs = pstmt.executeQuery();
	        // The same first-row-wins deduplication by contact_id as for suppliers, now filling
	        // the customer list.
	        while (rs.next()) {
	        	String party_id=rs.getString("contact_id");
	        	if(orgs.containsKey(party_id)){
	        		continue;
	        	}
	        	Organization mycontact=new Organization();
	
	        	mycontact.setContactAddress(rs.getString("contact_address"));
	        	mycontact.setContactName(rs.getString("contact_name"));
	        	mycontact.setEmailAddress(rs.getString("email_address"));
	        	mycontact.setMyContactId(rs.getString("contact_id"));
	        	mycontact.setNickname(rs.getString("nickname"));
	        	mycontact.setPhoneNumber(rs.getString("phone_number"));
	        	mycontact.setRemark(rs.getString("remark"));
	        	mycontact.setTelephoneNumber(rs.getString("mobile_number"));
	        	mycontact.setPartyId(user);
	            
	            info.addCustomerContact(mycontact);
	            orgs.put(party_id, mycontact);
	        }
	        
	        
	        rs.close();
	        pstmt.close();
	        
	        // Customer contacts are filtered by the creator of the contact party, as for supplier
	        // contacts.
	        if(isAdmin){
	        	pstmt = con.prepareStatement(QUERY_CUSTOMER_CONTACT_ADMIN);
	        }else if(depts.size()>0){
        		String sql=QUERY_CUSTOMER_CONTACT_ADMIN+"  and  ps.created_by_user_login in("+QUERY_DEPARTMENTS+" and "+
    			Department.getDeptIdIn("emp.party_id_from", depts)+")";
	        	pstmt = con.prepareStatement(sql);
	        
	        }else{
	        	pstmt = con.prepareStatement(QUERY_CUSTOMER_CONTACT);
	        	pstmt.setString(1, user);
	        }
	        rs = pstmt.executeQuery();
	        // Unlike the supplier contact rows, these rows also copy contact_address into the
	        // OrgContact.
	        while (rs.next()) {
	        	OrgContact mycontact=new OrgContact();
	
	        	mycontact.setCompanyName(rs.getString("org_name"));
	        	mycontact.setContactAddress(rs.getString("contact_address"));
	        	mycontact.setContactName(rs.getString("contact_name"));
	        	mycontact.setEmailAddress(rs.getString("email_address"));
	        	mycontact.setMyContactId(rs.getString("contact_id"));
	        	mycontact.setNickname(rs.getString("nickname"));
	        	mycontact.setPhoneNumber(rs.getString("phone_number"));
	        	mycontact.setRemark(rs.getString("remark"));
	        	mycontact.setTelephoneNumber(rs.getString("mobile_number"));
	        	mycontact.setOccupation(rs.getString("occupation"));
	        	mycontact.setBirthdate(rs.getString("birthdate"));
	        	mycontact.setOrgName(rs.getString("org_name"));
	        	mycontact.setOrgId(rs.getString("org_id"));
	        	mycontact.setPartyId(user);
	        	
	        	// Only contacts whose organization appears in the customer map are kept.
	        	Organization org=orgs.get(mycontact.getOrgId());
	        	if(org!=null){
	        		org.addOrgContact(mycontact);
	        	}
	        }
	        rs.close();
	    }
	    catch (SQLException sqle) {
	        // SQL failures are logged and swallowed, so callers get whatever was loaded before the
	        // failure and cannot tell it from a complete result; other runtime exceptions still
	        // propagate.
	        Log.error(sqle);
	    }
	    finally {
	        try {
	            if (pstmt != null) {
	                pstmt.close();
	            }
	        }
	        catch (Exception e) {
	            Log.error(e);
	        }
	        try {
	            if (con != null) {
	                con.close();
	            }
	        }
	        catch (Exception e) {
	            Log.error(e);
	        }
	    }
	    
	    
		
		// Never null; with no data every list in the returned object is simply empty.
		return info;
	}
	/**
	 * 创建个人联系人资料XML
	 * 
	 * @param info
	 * @return
	 */
	
	public static String getXml(MyContactInfo info){
		// Collects the encoded XML in memory so it can be returned as a string.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
	    try {
			// Writes UTF-8, and the same charset is used to decode the buffer below, so non-ASCII
			// names survive the round trip.
			BeanWriter beanWriter=new BeanWriter(baos, "UTF-8");
			// Element names and structure come from the MyContactInfo.xml mapping loaded from the
			// same package as MyContactInfo, rather than from default bean introspection;
			// getMyContactInfoFromXml reads the same file, so changing it changes both directions.
			beanWriter.getXMLIntrospector().register(new InputSource(MyContactInfo.class.getResourceAsStream("MyContactInfo.xml")));
			beanWriter.write(info);
			return baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} 
		// Every listed failure is only printed to standard error and turned into a null return, so
		// callers must check for null.
		return null;
	}
	
	
	/**
	 * 从XML字符串中获取联系人对象
	 * 
	 * @param xml
	 * @return
	 */
	
	
	public static MyContactInfo getMyContactInfoFromXml(String xml){
		// A new reader is built for each call, so mappings registered here do not carry over
		// between calls.
		BeanReader beanReader=new BeanReader();
		try {
			// Registers the same mapping file getXml uses, so XML produced there parses back into
			// the same bean structure.
			beanReader.registerMultiMapping(new InputSource(MyContactInfo.class.getResourceAsStream("MyContactInfo.xml")));
			// The root bean type comes from the mapping file; if it is not a MyContactInfo, the
			// cast throws ClassCastException, which none of the catch blocks handle.
			MyContactInfo myContactInfo=(MyContactInfo) beanReader.parse(new StringReader(xml));
			return myContactInfo;
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Introspection, I/O or XML parse errors are printed and give null, the same contract as
		// getXml.
		return null;
	}
}
