/*
 * Stand-in for jspSmartUpload's Files: the files a multipart request sent.
 */
package com.jspsmart.upload;

import java.util.ArrayList;
import java.util.List;

public class Files
{
	private final List<File> files=new ArrayList<File>();

	void add(File file)
	{
		files.add(file);
	}

	public int getCount()
	{
		return files.size();
	}

	public File getFile(int index)
	{
		return files.get(index);
	}
}
