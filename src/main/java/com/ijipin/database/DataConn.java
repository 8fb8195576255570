/*
 * Opens one JDBC connection in the constructor, from the driver, url, user and password keys of
 * /db.properties on the classpath. getConnection returns that same connection to every caller, and
 * close shuts it.
 */
package com.ijipin.database;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 *<p>数据库连接: 按 db.properties 打开一个连接, 每次取得的都是这一个</p>
 */
public class DataConn
{
	private Connection conn;

	public DataConn()
		throws SQLException, IOException, ClassNotFoundException
	{
		Properties props=new Properties();
		// If db.properties is missing, in is null and the constructor fails with a
		// NullPointerException.
		InputStream in=DataConn.class.getResourceAsStream("/db.properties");
		try
		{
			props.load(in);
		}
		finally
		{
			in.close();
		}
		Class.forName(props.getProperty("driver"));
		conn=DriverManager.getConnection(props.getProperty("url"),props.getProperty("user"),props.getProperty("password"));
	}

	public Connection getConnection()
	{
		return conn;
	}

	//关闭连接, 页面可能已经关过
	public void close()
		throws SQLException
	{
		if(!conn.isClosed())
			conn.close();
	}
}
