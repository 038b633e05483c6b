-- Stand-in for the part of Openfire's own schema that its stand-in classes in stubs/ read and write.
CREATE TABLE IF NOT EXISTS ofUser (
	username VARCHAR(64) PRIMARY KEY,
	plainPassword VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS ofUserProp (
	username VARCHAR(64) NOT NULL,
	name VARCHAR(100) NOT NULL,
	propValue TEXT NOT NULL,
	PRIMARY KEY (username, name)
);
