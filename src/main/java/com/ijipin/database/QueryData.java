/*
 * Runs existence checks and a general select against table, column and condition strings from the
 * caller, pasted straight into the SQL text. Each isExist overload opens and closes its own
 * statement and reports only whether at least one row matched. setMultRecordSet instead keeps its
 * result in rs for a later getResultSet, so it must be called first, and each call replaces the
 * previous result.
 */
package com.ijipin.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *<p>通用查询. 表名, 字段名, 条件和 value 由页面拼好传入, 原样放进 SQL</p>
 */
public class QueryData
{
	private DataConn conn;
	private ResultSet rs;

	public QueryData(DataConn conn)
	{
		this.conn=conn;
	}

	//表中是否有 field=value 的记录; value 是页面自己加了引号的 SQL 字面量
	public boolean isExist(String table,String field,String value)
		throws SQLException
	{
		Statement st=conn.getConnection().createStatement();
		try
		{
			return st.executeQuery("select 1 from "+table+" where "+field+"="+value).next();
		}
		finally
		{
			st.close();
		}
	}

	//除 keyField=keyValue 这条之外, 是否还有 field=value 的记录
	public boolean isExist(String table,String keyField,String keyValue,String field,String value)
		throws SQLException
	{
		PreparedStatement ps=conn.getConnection().prepareStatement(
			"select 1 from "+table+" where "+field+"="+value+" and "+keyField+"<>?");
		try
		{
			ps.setString(1,keyValue);
			return ps.executeQuery().next();
		}
		finally
		{
			ps.close();
		}
	}

	//取出符合 where 条件的记录的 fields 字段, 结果集由 getResultSet 取得
	public void setMultRecordSet(String table,String fields,String where)
		throws SQLException
	{
		rs=conn.getConnection().createStatement().executeQuery("select "+fields+" from "+table+" where "+where);
	}

	public ResultSet getResultSet()
	{
		// Null until setMultRecordSet has run.
		return rs;
	}
}
