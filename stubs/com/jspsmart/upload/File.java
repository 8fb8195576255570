/*
 * Stand-in for jspSmartUpload's File: one uploaded file, its name and bytes.
 */
package com.jspsmart.upload;

public class File
{
	private final String name;
	private final byte[] data;

	File(String name,byte[] data)
	{
		this.name=name;
		this.data=data;
	}

	public int getSize()
	{
		return data.length;
	}

	//扩展名, 不含点
	public String getFileExt()
	{
		int dot=name.lastIndexOf('.');
		return dot<0?"":name.substring(dot+1);
	}

	public byte getBinaryData(int index)
	{
		return data[index];
	}
}
