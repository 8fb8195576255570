/*
 * Handles a multipart form post that replaces the stored image and details of an existing
 * signature record. The page first checks that the session user is logged in, then finds the
 * current section (bar) and asks whether the user manages it. Only a section manager gets to the
 * upload step. That step reads the form fields and the first uploaded bmp/jpg file through
 * SmartUpload, checks the mark name with QueryData, and runs a parameterised UPDATE before sending
 * the browser back to the signature list.
 */
package org.apache.jsp;

import com.ijipin.database.DataConn;
import com.ijipin.database.QueryData;
import com.ijipin.property.Module;
import com.ijipin.system.Bar;
import com.ijipin.system.BarInfor;
import com.ijipin.system.Right;
import com.ijipin.system.UserInfor;
import com.ijipin.tool.Convert;

import java.beans.Beans;
import java.io.IOException;
import java.sql.PreparedStatement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspException;

public class doc_0005fsignature_0005fupdateok$jsp extends HttpJspBase 
{
/**
 * Together with the check in _jspService, makes _jspx_init run once per class; _jspx_init itself
 * does nothing.
 */
static private boolean _jspx_inited = false;
public final void _jspx_init()
	throws JspException
{
}
public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
{
	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	ServletContext application = null;
	ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;


	try {
		if (!_jspx_inited) {
			synchronized (this) {
				if (!_jspx_inited) {
					_jspx_init();
					_jspx_inited = true;
				}
			}
		}
		_jspxFactory = JspFactory.getDefaultFactory();
		response.setContentType("text/html;charset=gb2312");
		pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
		application = pageContext.getServletContext();
		config = pageContext.getServletConfig();
		session = pageContext.getSession();
		out = pageContext.getOut();
		_jspx_out = out;
		out.write("\r\n");
		out.write("\r\n");
		out.write("\r\n");
		out.write("\r\n");
		out.write("\r\n");
out.write("\r\n\r\n");
out.write("\r\n");

// Must run before any request parameter is read, or the GBK decoding has no effect on those
// values.
request.setCharacterEncoding("GBK");

out.write("\r\n");

	int li_loop;
	com.jspsmart.upload.File myFile = null;

com.jspsmart.upload.SmartUpload mySmartUpload = null;
// Looks up the upload bean in page scope and creates it with Beans.instantiate if it is absent, so
// each request builds and stores its own instance.
synchronized (pageContext) {
	mySmartUpload = (com.jspsmart.upload.SmartUpload) pageContext.getAttribute("mySmartUpload", PageContext.PAGE_SCOPE);
	if  (mySmartUpload == null ){
		try {
			mySmartUpload = (com.jspsmart.upload.SmartUpload) Beans.instantiate(this.getClass().getClassLoader(),"com.jspsmart.upload.SmartUpload");
		} catch (ClassNotFoundException exc) {
			throw new InstantiationException(exc.getMessage());
		} catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class com.jspsmart.upload.SmartUpload", exc);
		}
		pageContext.setAttribute("mySmartUpload", mySmartUpload, PageContext.PAGE_SCOPE);
	}
}
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

	String SignatureID="";
	String YGName="";
	boolean blnAuth=false;
	int li_YGID=0;
	Module sxInfor=null;
	// A missing user or a YGID of 0 skips all the work and sends the browser to logout.jsp.
	UserInfor user=(UserInfor)session.getAttribute("UserInfor");
	String strContextPath = request.getContextPath();
	String serverHost = request.getServerName();
	String serverPort = Integer.toString( request.getServerPort());
	//判断未登陆跳转到Logout.jsp(退出页面)
	if(user!=null&&user.getYGID()!=0)
	{
		int li_BarID=Integer.parseInt(Convert.toZeroStr(request.getParameter("second_barid"))); //读取参数barid
		//取得当前栏目信息
		BarInfor sessionBar=(BarInfor)session.getAttribute("BarInfor");
		// Taken only when the parsed id is 0 and the session holds a bar with a nonzero LMID; for
		// example, second_barid absent and session LMID 12 gives li_BarID 12.
		if((sessionBar==null||sessionBar.getLMID()==0||sessionBar.getLMID()!=li_BarID||li_BarID==0)&&(sessionBar!=null&&sessionBar.getLMID()!=0&&li_BarID==0)) 
		{
			li_BarID=sessionBar.getLMID();
		}
		if(li_BarID!=0)//如果栏目号不为0，则取得选定的栏目
		{
			DataConn myConn=new DataConn();	
			Bar bar=new Bar(myConn);	
			BarInfor myBar=null;	
			myBar=bar.getInfor(li_BarID);
			if(myBar!=null)
			{
				session.setAttribute("BarInfor",myBar);//把当前栏目放入会话用户
				String barName=bar.getParentBarName(li_BarID);
				barName+=myBar.getLMMC();
			}
			Right right=new Right(myConn);
			// blnAuth stays false when li_BarID is 0, because this block is skipped and no upload
			// is processed.
			blnAuth=right.isBarManager(user.getYGID(),li_BarID);
			Module fun=new Module(myConn);
			fun.getList("SXLM="+li_BarID+" order by SXSX").iterator();
			myConn.close();//关闭数据库
		}
	
out.write("\r\n");
out.write("\r\n");

	// Non-managers get only the blank template lines; nothing is uploaded or changed.
	if(blnAuth)//栏目管理员才能修改印章
	try
	{
		out.println("正在添加数据.......");
		int Count=0;	
		// initialize must come before upload, and the form fields can only be read through
		// getRequest() after upload has parsed the multipart body.
		mySmartUpload.initialize(pageContext);
		mySmartUpload.setAllowedFilesList("bmp,jpg,BMP,JPG");
		mySmartUpload.upload();
		SignatureID=mySmartUpload.getRequest().getParameter("SignatureID");	
		String UserName=mySmartUpload.getRequest().getParameter("UserName");	
		String PassWord=mySmartUpload.getRequest().getParameter("PassWord");	
		String MarkName=mySmartUpload.getRequest().getParameter("MarkName");
		int MarkSize;
		String MarkType;
		boolean blnSign=false;
		// With no file, blnSign stays false, so no update runs and the redirect further down still
		// sends the user to the list.
		if (mySmartUpload.getFiles().getCount()>0)
		{
			myFile=mySmartUpload.getFiles().getFile(0);
			MarkSize=myFile.getSize(); //印章字节
			// A file named photo.jpg gives MarkType ".jpg".
			MarkType="."+myFile.getFileExt();//印章类型
			// A non-numeric SignatureID throws NumberFormatException, which the catch below turns
			// into the error message.
			int li_SignatureID=Integer.parseInt(Convert.toZeroStr(SignatureID));
			//单引号转义后再拼入查询条件
			String markNameSql=(MarkName==null)?null:MarkName.replace("'","''");
			DataConn conn=new DataConn();
			QueryData qd=new QueryData(conn);
			// A true result is treated as the mark name being taken: the update is skipped and the
			// alert branch runs.
			blnSign=qd.isExist("Signature","SignatureID",String.valueOf(li_SignatureID),"MarkName","'"+markNameSql+"'");
			//检查名字是否存在
			if(!blnSign)
			{ 
				byte[] markBody = new byte[myFile.getSize()];//Raw bytes of the uploaded signature image.
				// Copies the upload one byte at a time, so markBody ends up exactly getSize()
				// bytes long.
				for (Count=0;Count<myFile.getSize();Count++)
				{
					markBody[Count]=myFile.getBinaryData(Count);
				}
				String str="Update Signature Set UserName=?,"+
					"Password=?,"+
					"MarkName=?,"+
					"MarkSize=?,"+
					"MarkType=?,"+
					"MarkBody=?  "+
					" Where SignatureID=?";
				// The placeholders are bound in order 1 to 7, matching the column list, with the
				// id last for the WHERE clause.
				PreparedStatement ps=conn.getConnection().prepareStatement(str);
				ps.setString(1,UserName);
				ps.setString(2,PassWord);
				ps.setString(3,MarkName);
				ps.setInt(4,MarkSize);
				ps.setString(5,MarkType);
				ps.setBytes(6,markBody);
				ps.setInt(7,li_SignatureID);
				int row=ps.executeUpdate();
				ps.close();
				conn.getConnection().commit();
				markBody=null;
				String str1="";
				// A row count of 0 means no record had this SignatureID; this redirect is skipped,
				// but the one after the file block still runs.
				if(row>0)
				{
					str1="doc_signature_list.jsp";
					out.println("<Script Language='javaScript'>");
					out.println("document.location.href=\""+str1+"\"");
					out.println("</Script>");
				}
			}
			else
			{
				out.println("<Script Language='javaScript'>");
				out.println("alert('印签名称已经存在，请重新填写')");
				out.println("history.go(-1);");
				out.println("</Script>");
			}
			if(conn!=null)conn.close();
		}//if Files
		// Skipped only after a name clash, so that the alert and history.go(-1) are not
		// overridden.
		if(!blnSign)
		{
		out.println("<Script Language='javaScript'>");
		out.println("document.location.href=\"doc_signature_list.jsp\"");
		out.println("</Script>");
		}
	}
	catch(Exception e)
	{
	  // Logs to standard output and shows a generic message in place of a redirect.
	  System.out.println(e.toString());
		out.println("发生错误，请重新添加");
	}
	
out.write("\r\n\r\n");

	}
	else
	{
		//未登录跳转到退出页面
		response.sendRedirect(strContextPath+"/logout.jsp");
	}

	} catch (Throwable t) {
		// Buffered output is dropped so that handlePageException can produce the error response
		// cleanly.
		out = _jspx_out;
		if (out != null && out.getBufferSize() != 0)
			out.clearBuffer();
		if (pageContext != null) pageContext.handlePageException(t);
	} finally {
		// Runs on every path, so the page context is always returned to the factory.
		if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
}
}
