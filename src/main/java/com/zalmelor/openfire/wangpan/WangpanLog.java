/*
 * Carries one operation-log entry from its setters to toString, which writes it as a JSON object.
 * The class has setters only, so toString is the only way its values are read back.
 */
package com.zalmelor.openfire.wangpan;

import java.sql.Timestamp;

/**
 * One row of offile_operation_log, as sync answers it.
 */
public class WangpanLog {
	private String id;
	private String user;
	private String path;
	private String operation;
	private String fromPath;
	/**
	 * The only non-string property, but it goes through StringUtils.toJson like the strings.
	 */
	private Timestamp lastmodify;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setFromPath(String fromPath) {
		this.fromPath = fromPath;
	}

	public void setLastmodify(Timestamp lastmodify) {
		this.lastmodify = lastmodify;
	}

	/**
	 * The JSON object of the properties, keyed by their names.
	 */
	@Override
	public String toString() {
		// Keys follow the field order. The sync test matches "path":"…","operation":"copy" as one
		// substring, so path must stay directly before operation.
		StringBuilder sb = new StringBuilder();
		sb.append("{\"id\":").append(StringUtils.toJson(id));
		sb.append(",\"user\":").append(StringUtils.toJson(user));
		sb.append(",\"path\":").append(StringUtils.toJson(path));
		sb.append(",\"operation\":").append(StringUtils.toJson(operation));
		sb.append(",\"fromPath\":").append(StringUtils.toJson(fromPath));
		sb.append(",\"lastmodify\":").append(StringUtils.toJson(lastmodify));
		return sb.append("}").toString();
	}
}
