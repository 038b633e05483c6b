package com.zalmelor.openfire.wangpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A file or folder of the store as the servlet answers it; a folder's direct children are in files.
 */
public class WangpanFile {
	public String name;
	public String file_id;
	public Date create_time;
	public Date modify_time;
	public boolean is_deleted;
	public String hash;
	public String path;
	public String rev;
	public String root;
	public int size;
	public String type;
	public List<WangpanFile> files = new ArrayList<WangpanFile>();

	/**
	 * The JSON object of the fields, keyed by their names.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"name\":").append(StringUtils.toJson(name));
		sb.append(",\"file_id\":").append(StringUtils.toJson(file_id));
		sb.append(",\"create_time\":").append(StringUtils.toJson(create_time));
		sb.append(",\"modify_time\":").append(StringUtils.toJson(modify_time));
		sb.append(",\"is_deleted\":").append(is_deleted);
		sb.append(",\"hash\":").append(StringUtils.toJson(hash));
		sb.append(",\"path\":").append(StringUtils.toJson(path));
		sb.append(",\"rev\":").append(StringUtils.toJson(rev));
		sb.append(",\"root\":").append(StringUtils.toJson(root));
		sb.append(",\"size\":").append(size);
		sb.append(",\"type\":").append(StringUtils.toJson(type));
		sb.append(",\"files\":").append(files);
		return sb.append("}").toString();
	}
}
