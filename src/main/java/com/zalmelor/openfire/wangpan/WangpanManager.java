package com.zalmelor.openfire.wangpan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zalmelor.openfire.custom.Department;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.Log;

/**
 * Each path keeps at most one log row, because addOperation deletes the path's rows before
 * inserting the new one.
 */
public class WangpanManager {
	
	private static String INSERT_LOG = "INSERT INTO offile_operation_log(  id, user_id, operation, path, lastmodify, from_path) VALUES (?, ?, ?, ?, ?, ?)";
	private static String DELETE_OLD_LOG = "DELETE FROM offile_operation_log   WHERE   path = ? ";
	private static String SELECT_LOG = "SELECT id, user_id, operation, path, lastmodify, from_path FROM offile_operation_log WHERE   lastmodify > ?";
	private static String SELECT_PERMISSION_LOG = "SELECT lastmodify, user_id, operation FROM offile_operation_log WHERE path=?  ";

	/**
	 * True when at least one log row for the path has a user_id matching the condition built from
	 * users; the ordering only picks which row is read.
	 */
	public static boolean hasPermission(String path,List<String> users) throws Exception{
		boolean retval = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();

			System.out.println("path:" + path);
			String sql = SELECT_PERMISSION_LOG + " and "
					+ Department.getDeptIdIn("user_id", users)
					+ " order by  lastmodify desc LIMIT 1";
			System.out.println(sql);

			pstmt = con.prepareStatement(sql);

			pstmt.setString(1, path);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				retval = true;
				break;
			}
		} catch (Exception sqle) {
			Log.error(sqle);
			throw sqle;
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

	/**
	 * Collects person ids from the user's managed departments and those findDepartments adds.
	 * Returns empty if the user manages none. Ids are not deduplicated.
	 */
	public static List<String> findPermissionPersons(String user) {
		List<String> ids = new ArrayList<>();
		Department departmentProvider = new Department();
		List<String> userManagedDepartments = departmentProvider
				.findUserManagedDepartments(user);
	
		if (userManagedDepartments.isEmpty()) {
			return ids;
		} 

		List<String> departments = new ArrayList<>();
		departmentProvider.findDepartments(userManagedDepartments, departments);
		departments.addAll(userManagedDepartments);

		for (Iterator<String> it = departments.iterator(); it.hasNext();) {
			Map<String, String> managedsMap = departmentProvider.getPresons(it
					.next());
			
			for (Iterator<String> its = managedsMap.keySet().iterator(); its
					.hasNext();) {

				ids.add(its.next());
			}
		}
		return ids;
	}
	
	/**
	 * Replaces the path's log entry with a fresh row stamped now and returns its new UUID id.
	 */
	public static String addOperation(String user, String operation,
			String path, String topath) throws Exception {
		String id = UUID.randomUUID().toString();
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(DELETE_OLD_LOG);
			pstmt.setString(1, path);
			pstmt.executeUpdate();
			// Closed here because pstmt is reassigned next and finally closes only the last
			// statement.
			pstmt.close();

			pstmt = con.prepareStatement(INSERT_LOG);
			pstmt.setString(1, id);
			pstmt.setString(2, user);
			pstmt.setString(3, operation);
			pstmt.setString(4, path);
			pstmt.setTimestamp(5, new Timestamp((new Date()).getTime()));
			if (topath == null)
				pstmt.setNull(6, Types.VARCHAR);
			else {
				pstmt.setString(6, topath);
			}
			pstmt.executeUpdate();
			return id;
		} catch (Exception sqle) {
			Log.error(sqle);
			throw sqle;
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
	}

	/**
	 * Every return yields true; a failed delete throws instead of returning false.
	 */
	public static boolean deleteOperation(String path) throws Exception {
		boolean retval = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(DELETE_OLD_LOG);
			pstmt.setString(1, path);
			pstmt.executeUpdate();

			retval = true;
		} catch (Exception sqle) {
			Log.error(sqle);
			throw sqle;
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

	/**
	 * Returns rows modified strictly after date. Errors are logged, not thrown, so a failure
	 * yields an empty or partial list.
	 */
	public static List<WangpanLog> getOperations(Date date) {
		List<WangpanLog> retval = new ArrayList<>();
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(SELECT_LOG);

			pstmt.setTimestamp(1, new Timestamp(date.getTime()));

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				WangpanLog log = new WangpanLog();
				log.setId(rs.getString("id"));
				log.setUser(rs.getString("user_id"));
				log.setPath(rs.getString("path"));
				log.setOperation(rs.getString("operation"));
				log.setFromPath(rs.getString("from_path"));
				log.setLastmodify(rs.getTimestamp("lastmodify"));
				retval.add(log);
			}

			rs.close();
		} catch (Exception sqle) {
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
	
	public static void main(String[] args) {
	}
}
