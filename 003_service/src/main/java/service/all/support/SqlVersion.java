/*
 * Detects which database schema the connection holds by probing system tables in order. It returns
 * "4.5" when users has a groupId column, "5.0" when the second probe yields no result set, "kc"
 * otherwise, and null when no connection exists or a query fails.
 */
package service.all.support;

import java.sql.Connection;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.util.update.SystemUpdateManager;

/** 
* @类名 : SqlVersion 
* @功能 :SQL语句版本
*/
  
public class SqlVersion {
	public static final String KC_SQL = "kc";
	public static final String V4_SQL = "4.5";
	public static final String V5_SQL = "5.0";
	
	static final Logger logger= LoggerFactory.getLogger(SqlVersion.class);

	public static String getVersion() throws Exception  {
		
		Connection conn = SystemUpdateManager.getConnection();
		if (conn == null) {
			return null;
		}
		try {

			Statement state = conn.createStatement();
			// 检测4.5版本
			String sql = "declare @objid int "
					+ "select @objid = id from sysobjects where id = object_id('users') "
					+ "select name from syscolumns where id = @objid and name='groupId' ";
			// users 表有 groupId 列(结果集有行)才是4.5版本
			boolean hasResultSet = state.execute(sql);
			// The groupId probe runs first, so a database that has that column is reported as 4.5
			// whatever other tables exist.
			if (hasResultSet && state.getResultSet().next()) {
				return V4_SQL;
			}

			// 检测5.0版本
			sql = "if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[Hsys_User]')) "
					+ "begin select top 1 * from hsys_user end ";
			hasResultSet = state.execute(sql);
			// 没有 hsys_user 表时没有结果集: 5.0版本; 有则为 kc 版本
			if (!hasResultSet) {

				return V5_SQL;
			}

		} catch (Exception e) {
			logger.error("在[SqlVersion]中版本信息判断有误"+e.getMessage());
			return null;
		} finally {
			// finally runs before any return inside the try, so the connection is closed on every
			// path once it has been obtained.
			if (conn != null) {
				if (!conn.isClosed()) {
					conn.close();
				}
			}
		}

		// 检测kc 版本

		return KC_SQL;

	}
}
