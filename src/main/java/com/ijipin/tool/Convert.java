/*
 * Static string helpers for pages and sign-in.
 */
package com.ijipin.tool;

/**
 *<p>转换工具</p>
 */
public class Convert
{
	//null 或空串返回 "0", 否则原样返回
	public static String toZeroStr(String str)
	{
		return (str==null||str.length()==0)?"0":str;
	}

	//写入 HTML 属性或正文前转义 & " ' < >
	public static String toHtml(String str)
	{
		// & is replaced first so the later entities are not escaped twice; null becomes "null".
		return String.valueOf(str).replace("&","&amp;").replace("\"","&quot;").replace("'","&#39;").replace("<","&lt;").replace(">","&gt;");
	}
}
