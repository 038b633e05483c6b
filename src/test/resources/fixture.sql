-- Test data: users, departments, suppliers, customers and personal contacts; every id starts with it-.
DELETE FROM ofUser WHERE username LIKE 'it-%';
DELETE FROM ofUserProp WHERE username LIKE 'it-%';
DELETE FROM user_login WHERE user_login_id LIKE 'it-%';
DELETE FROM user_login_security_group WHERE user_login_id LIKE 'it-%';
DELETE FROM security_group_permission WHERE group_id LIKE 'it-%';
DELETE FROM employment WHERE party_id_from LIKE 'it-%';
DELETE FROM party_relationship WHERE party_id_from LIKE 'it-%';
DELETE FROM party WHERE party_id LIKE 'it-%';
DELETE FROM party_group WHERE party_id LIKE 'it-%';
DELETE FROM party_role WHERE party_id LIKE 'it-%';
DELETE FROM person WHERE party_id LIKE 'it-%';
DELETE FROM contact_mech WHERE contact_mech_id LIKE 'it-%';
DELETE FROM party_contact_mech WHERE party_id LIKE 'it-%';
DELETE FROM postal_address WHERE contact_mech_id LIKE 'it-%';
DELETE FROM telecom_number WHERE contact_mech_id LIKE 'it-%';
DELETE FROM my_contact_group WHERE my_contact_group_id LIKE 'it-%';
DELETE FROM my_contact WHERE my_contact_id LIKE 'it-%';

INSERT INTO ofUser VALUES ('it-plain', 'pw'), ('it-other', 'pw'), ('it-manager', 'pw'), ('it-emp1', 'pw');
INSERT INTO user_login VALUES ('it-plain', 'it-p-plain'), ('it-other', 'it-p-other'), ('it-admin', 'it-p-admin'),
	('it-manager', 'it-p-mgr'), ('it-emp1', 'it-p-emp1'), ('it-emp2', 'it-p-emp2');
INSERT INTO user_login_security_group VALUES ('it-admin', 'it-admins');
INSERT INTO security_group_permission VALUES ('it-admins', 'FULLADMIN');

-- it-manager manages it-d1, whose sub-department is it-d2; it-emp1 works in it-d1, it-emp2 in it-d2.
INSERT INTO employment VALUES ('it-d1', 'it-p-mgr', 'DEPARTMENT', 'MANAGER'),
	('it-d1', 'it-p-emp1', 'DEPARTMENT', 'EMPLOYEE'), ('it-d2', 'it-p-emp2', 'DEPARTMENT', 'EMPLOYEE');
INSERT INTO party_relationship VALUES ('it-d1', 'it-d2', 'DEPARTMENT', 'DEPARTMENT', NULL, NULL),
	('it-s1', 'it-s1c', 'SUPPLIER', 'CONTACT', 'PARTY_ENABLED', NULL),
	('it-s2', 'it-s2c', 'SUPPLIER', 'CONTACT', 'PARTY_ENABLED', NULL),
	('it-s3', 'it-s3c', 'SUPPLIER', 'CONTACT', 'PARTY_ENABLED', NULL),
	('it-k1', 'it-k1c', 'CUSTOMER', 'CONTACT', 'PARTY_ENABLED', NULL),
	('it-k3', 'it-k3c', 'CUSTOMER', 'CONTACT', 'PARTY_ENABLED', NULL);

-- Each organisation and its contact person, created by it-plain, it-other, it-emp1 or it-emp2.
INSERT INTO party VALUES ('it-s1', 'PARTY_GROUP', 'PARTY_ENABLED', 'it-plain'), ('it-s1c', 'PERSON', 'PARTY_ENABLED', 'it-plain'),
	('it-k1', 'PARTY_GROUP', 'PARTY_ENABLED', 'it-plain'), ('it-k1c', 'PERSON', 'PARTY_ENABLED', 'it-plain'),
	('it-s2', 'PARTY_GROUP', 'PARTY_ENABLED', 'it-other'), ('it-s2c', 'PERSON', 'PARTY_ENABLED', 'it-other'),
	('it-s3', 'PARTY_GROUP', 'PARTY_ENABLED', 'it-emp1'), ('it-s3c', 'PERSON', 'PARTY_ENABLED', 'it-emp1'),
	('it-k3', 'PARTY_GROUP', 'PARTY_ENABLED', 'it-emp2'), ('it-k3c', 'PERSON', 'PARTY_ENABLED', 'it-emp2');
INSERT INTO party_group (party_id, group_name) VALUES ('it-s1', 'Supplier One'), ('it-s2', 'Supplier Two'),
	('it-s3', 'Supplier Three'), ('it-k1', 'Customer One'), ('it-k3', 'Customer Three');
INSERT INTO party_role VALUES ('it-s1', 'SUPPLIER'), ('it-s2', 'SUPPLIER'), ('it-s3', 'SUPPLIER'),
	('it-k1', 'CUSTOMER'), ('it-k3', 'CUSTOMER');
INSERT INTO person (party_id, first_name) VALUES ('it-s1c', 'Sam'), ('it-s2c', 'Tom'), ('it-s3c', 'Sue'),
	('it-k1c', 'Kim'), ('it-k3c', 'Kay');

-- Supplier One's address and phone.
INSERT INTO contact_mech VALUES ('it-cm1', 'POSTAL_ADDRESS', NULL), ('it-cm2', 'TELECOM_NUMBER', NULL);
INSERT INTO party_contact_mech VALUES ('it-s1', 'it-cm1', NULL), ('it-s1', 'it-cm2', NULL);
INSERT INTO postal_address VALUES ('it-cm1', 'Supplier Road 9');
INSERT INTO telecom_number VALUES ('it-cm2', '010', '5550101');

INSERT INTO my_contact_group VALUES ('it-g1', 'it-p-plain', 'Friends'), ('it-g2', 'it-p-other', 'Others');
INSERT INTO my_contact (my_contact_id, my_contact_group_id, party_id, contact_name, telephone_number, company_address)
	VALUES ('it-c1', 'it-g1', 'it-p-plain', 'Ann', 13800000000, 'Ann Street 1'), ('it-c2', 'it-g2', 'it-p-other', 'Bob', NULL, NULL);
