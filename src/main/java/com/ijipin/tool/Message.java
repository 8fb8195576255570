package com.ijipin.tool;

/**
 *<p>页面用到的常量</p>
 */
public class Message
{
	//页面标题
	public static final String COMPANY_NAME="网络办公系统";
}
