/*
 * Answers whether an employee manages a bar by looking for any LMGLY row with both ids; with no
 * such row the answer is false.
 */
package com.ijipin.system;

import com.ijipin.database.DataConn;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *<p>权限</p>
 */
public class Right
{
	private DataConn conn;

	public Right(DataConn conn)
	{
		this.conn=conn;
	}

	//该员工是否是该栏目的管理员 (LMGLY 表)
	public boolean isBarManager(int YGID,int LMID)
		throws SQLException
	{
		PreparedStatement ps=conn.getConnection().prepareStatement("select 1 from LMGLY where LMID=? and YGID=?");
		try
		{
			ps.setInt(1,LMID);
			ps.setInt(2,YGID);
			return ps.executeQuery().next();
		}
		finally
		{
			ps.close();
		}
	}
}
