/*
 * Stand-in for jspSmartUpload's Request: the text fields of a multipart request.
 */
package com.jspsmart.upload;

import java.util.HashMap;
import java.util.Map;

public class Request
{
	private final Map<String,String> fields=new HashMap<String,String>();

	void add(String name,String value)
	{
		if(!fields.containsKey(name))
			fields.put(name,value);
	}

	public String getParameter(String name)
	{
		return fields.get(name);
	}
}
