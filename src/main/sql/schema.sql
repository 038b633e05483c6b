-- The tables and columns that the SQL of MyContactManager, WangpanManager and Department names.
-- Department reads: an employee as an employment row from a DEPARTMENT party to an EMPLOYEE party,
-- a manager as one to a MANAGER party, a sub-department as a party_relationship row from a
-- DEPARTMENT to a DEPARTMENT.

CREATE TABLE IF NOT EXISTS my_contact_group (
	my_contact_group_id VARCHAR(20) PRIMARY KEY,
	party_id VARCHAR(20),
	contact_group_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS my_contact (
	my_contact_id VARCHAR(20) PRIMARY KEY,
	my_contact_group_id VARCHAR(20),
	party_id VARCHAR(20),
	contact_name VARCHAR(255),
	nickname VARCHAR(255),
	telephone_number NUMERIC(20),
	phone_number VARCHAR(60),
	email_address VARCHAR(255),
	contact_address VARCHAR(255),
	company_name VARCHAR(255),
	company_address VARCHAR(255),
	company_phome VARCHAR(60),
	company_fax VARCHAR(60),
	remark VARCHAR(255),
	last_updated_stamp TIMESTAMP
);

CREATE TABLE IF NOT EXISTS offile_operation_log (
	id VARCHAR(36) PRIMARY KEY,
	user_id VARCHAR(255),
	operation VARCHAR(20),
	path TEXT,
	lastmodify TIMESTAMP,
	from_path TEXT
);

CREATE TABLE IF NOT EXISTS user_login (
	user_login_id VARCHAR(255) PRIMARY KEY,
	party_id VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS party (
	party_id VARCHAR(20) PRIMARY KEY,
	party_type_id VARCHAR(20),
	status_id VARCHAR(20),
	created_by_user_login VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS person (
	party_id VARCHAR(20) PRIMARY KEY,
	first_name VARCHAR(100),
	nickname VARCHAR(100),
	occupation VARCHAR(100),
	contact_number VARCHAR(60),
	gender CHAR(1),
	birth_date DATE
);

CREATE TABLE IF NOT EXISTS party_group (
	party_id VARCHAR(20) PRIMARY KEY,
	group_name VARCHAR(100),
	group_name_local VARCHAR(100),
	comments VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS party_role (
	party_id VARCHAR(20),
	role_type_id VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS party_relationship (
	party_id_from VARCHAR(20),
	party_id_to VARCHAR(20),
	role_type_id_from VARCHAR(20),
	role_type_id_to VARCHAR(20),
	status_id VARCHAR(20),
	comments VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS contact_mech (
	contact_mech_id VARCHAR(20) PRIMARY KEY,
	contact_mech_type_id VARCHAR(20),
	info_string VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS party_contact_mech (
	party_id VARCHAR(20),
	contact_mech_id VARCHAR(20),
	extension VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS party_contact_mech_purpose (
	party_id VARCHAR(20),
	contact_mech_id VARCHAR(20),
	contact_mech_purpose_type_id VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS telecom_number (
	contact_mech_id VARCHAR(20) PRIMARY KEY,
	area_code VARCHAR(10),
	contact_number VARCHAR(60)
);

CREATE TABLE IF NOT EXISTS postal_address (
	contact_mech_id VARCHAR(20) PRIMARY KEY,
	address1 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS employment (
	party_id_from VARCHAR(20),
	party_id_to VARCHAR(20),
	role_type_id_from VARCHAR(20),
	role_type_id_to VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS user_login_security_group (
	user_login_id VARCHAR(255),
	group_id VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS security_group_permission (
	group_id VARCHAR(20),
	permission_id VARCHAR(100)
);
