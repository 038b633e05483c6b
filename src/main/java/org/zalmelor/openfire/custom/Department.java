package org.zalmelor.openfire.custom;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.Log;

/**
 * Departments, their managers and their employees, from the OFBiz tables: an employee is an
 * employment row from a DEPARTMENT party to an EMPLOYEE party, a manager one to a MANAGER party, and
 * a sub-department a party_relationship row from a DEPARTMENT to a DEPARTMENT.
 */
public class Department {
	private static String QUERY_MANAGED_DEPARTMENTS = "select emp.party_id_from, emp.party_id_to from employment emp inner join user_login ul on ul.party_id = emp.party_id_to where emp.role_type_id_from = 'DEPARTMENT' and emp.role_type_id_to = 'MANAGER' and ul.user_login_id = ?";

	private static String QUERY_SUB_DEPARTMENTS = "select party_id_to, party_id_from from party_relationship where role_type_id_from = 'DEPARTMENT' and role_type_id_to = 'DEPARTMENT' and party_id_from = ?";

	private static String QUERY_PERSONS = "select ul.user_login_id, ul.party_id from employment emp inner join user_login ul on ul.party_id = emp.party_id_to where emp.role_type_id_from = 'DEPARTMENT' and emp.role_type_id_to = 'EMPLOYEE' and emp.party_id_from = ?";

	/**
	 * The party ids of the departments that the user manages; empty when none.
	 */
	public static List<String> findUserManagedDepartments(String user) {
		return new ArrayList<String>(query(QUERY_MANAGED_DEPARTMENTS, user).keySet());
	}

	/**
	 * Adds to into every department below those given, at any depth.
	 */
	public static void findDepartments(List<String> departments, List<String> into) {
		for (String department : departments) {
			List<String> children = new ArrayList<String>();
			for (String child : query(QUERY_SUB_DEPARTMENTS, department).keySet()) {
				if (!into.contains(child)) {
					into.add(child);
					children.add(child);
				}
			}
			findDepartments(children, into);
		}
	}

	/**
	 * The department's employees: user_login_id to party_id.
	 */
	public static Map<String, String> getPresons(String department) {
		return query(QUERY_PERSONS, department);
	}

	/**
	 * The SQL condition column in ('a','b'), each id written as a string literal.
	 */
	public static String getDeptIdIn(String column, List<String> ids) {
		StringBuilder sb = new StringBuilder(column).append(" in (");
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("'").append(ids.get(i).replace("'", "''")).append("'");
		}
		return sb.append(")").toString();
	}

	/**
	 * The first column of each row, mapped to its second.
	 */
	private static Map<String, String> query(String sql, String id) {
		Map<String, String> retval = new LinkedHashMap<String, String>();
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, id);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				retval.put(rs.getString(1), rs.getString(2));
			}
			rs.close();
		} catch (SQLException sqle) {
			Log.error(sqle);
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
				Log.error(e);
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				Log.error(e);
			}
		}
		return retval;
	}
}
