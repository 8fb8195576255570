/*
 * Reads LM rows by id with bound parameters and closes each statement before returning. getInfor
 * maps one row to a BarInfor. getParentBarName joins LM to itself through SJLMID to fetch the
 * parent's name.
 */
package com.ijipin.system;

import com.ijipin.database.DataConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *<p>栏目 (LM 表)</p>
 */
public class Bar
{
	private DataConn conn;

	public Bar(DataConn conn)
	{
		this.conn=conn;
	}

	//栏目信息, 没有该栏目时返回 null
	public BarInfor getInfor(int LMID)
		throws SQLException
	{
		PreparedStatement ps=conn.getConnection().prepareStatement("select LMID,LMMC from LM where LMID=?");
		try
		{
			ps.setInt(1,LMID);
			ResultSet rs=ps.executeQuery();
			return rs.next()?new BarInfor(rs.getInt("LMID"),rs.getString("LMMC")):null;
		}
		finally
		{
			ps.close();
		}
	}

	//上级栏目的名称, 没有上级时返回 ""
	public String getParentBarName(int LMID)
		throws SQLException
	{
		PreparedStatement ps=conn.getConnection().prepareStatement(
			"select p.LMMC from LM c join LM p on p.LMID=c.SJLMID where c.LMID=?");
		try
		{
			ps.setInt(1,LMID);
			ResultSet rs=ps.executeQuery();
			return rs.next()?rs.getString(1):"";
		}
		finally
		{
			ps.close();
		}
	}
}
