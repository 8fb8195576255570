/*
 * Stand-in for the jspSmartUpload library (com.jspsmart.upload), which no registry serves.
 * Only the members the pages call; the multipart parsing is handed on to commons-fileupload.
 */
package com.jspsmart.upload;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SmartUpload
{
	private HttpServletRequest request;
	private List<String> allowed;
	private final Request form=new Request();
	private final Files files=new Files();

	public SmartUpload()
	{
	}

	public void initialize(PageContext pageContext)
	{
		request=(HttpServletRequest) pageContext.getRequest();
	}

	//逗号分隔的允许的扩展名, 如 "bmp,jpg"
	public void setAllowedFilesList(String list)
	{
		allowed=Arrays.asList(list.split(","));
	}

	//解析 multipart 请求; 文本字段按请求的字符集解码; 扩展名不允许的文件抛出异常
	public void upload()
		throws ServletException, IOException
	{
		String encoding=request.getCharacterEncoding()==null?"ISO-8859-1":request.getCharacterEncoding();
		try
		{
			for(FileItem item:new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request))
			{
				if(item.isFormField())
				{
					form.add(item.getFieldName(),item.getString(encoding));
				}
				else if(item.getName()!=null&&item.getName().length()>0)
				{
					File file=new File(item.getName(),item.get());
					if(allowed!=null&&!allowed.contains(file.getFileExt()))
						throw new SecurityException("File type not allowed: "+item.getName());
					// File inputs left empty are never stored in this stub, unlike jspSmartUpload,
					// which keeps them as files whose isMissing() is true, so getCount() here
					// counts only files actually sent.
					files.add(file);
				}
			}
		}
		catch(FileUploadException e)
		{
			throw new ServletException(e);
		}
	}

	public Request getRequest()
	{
		return form;
	}

	public Files getFiles()
	{
		return files;
	}
}
