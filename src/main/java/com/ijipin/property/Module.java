/*
 * Builds ModuleInfor objects from rows of SX. getList pastes the caller's condition after "where"
 * and reads SXID, SXMC, SXLJ and SXGLBJ of each row in result order. It closes its statement
 * before returning.
 */
package com.ijipin.property;

import com.ijipin.database.DataConn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 *<p>模块 (SX 表)</p>
 */
public class Module
{
	private DataConn conn;

	public Module(DataConn conn)
	{
		this.conn=conn;
	}

	//符合条件的模块列表; 条件由页面给出 (如 "SXLM=1 order by SXSX"), 原样使用
	public List<ModuleInfor> getList(String condition)
		throws SQLException
	{
		// When no row matches, the result is an empty list, never null.
		List<ModuleInfor> list=new ArrayList<ModuleInfor>();
		Statement st=conn.getConnection().createStatement();
		try
		{
			ResultSet rs=st.executeQuery("select SXID,SXMC,SXLJ,SXGLBJ from SX where "+condition);
			while(rs.next())
			{
				list.add(new ModuleInfor(rs.getInt("SXID"),rs.getString("SXMC"),rs.getString("SXLJ"),rs.getInt("SXGLBJ")));
			}
		}
		finally
		{
			st.close();
		}
		return list;
	}
}
