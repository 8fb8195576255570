/*
 * Handles the form that adds a signature image. It first requires a logged-in user in the session.
 * It then resolves the current bar ID, refreshes the session's BarInfor and the manager flag over
 * one DataConn, and parses the multipart body with a page-scoped SmartUpload bean. If a bmp or jpg
 * file arrives under a MarkName that the Signature table does not yet hold, its bytes are inserted
 * along with the user name, password, size and extension, and a script redirects to the signature
 * list. Otherwise the page alerts and steps back, or returns to the add form when no file came.
 */
package org.apache.jsp;

import DBstep.iDBManager2000;

import com.ijipin.database.DataConn;
import com.ijipin.database.QueryData;
import com.ijipin.property.Module;
import com.ijipin.system.Bar;
import com.ijipin.system.BarInfor;
import com.ijipin.system.Right;
import com.ijipin.system.UserInfor;
import com.ijipin.tool.Convert;
import com.jspsmart.upload.SmartUpload;

import java.beans.Beans;
import java.util.Iterator;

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

/**
 *<p>文件使用说明：</p>
 *<pre>
 *    1、用户添加印章
 *
 *</pre>
 */



public class doc_0005fsignature_0005faddok$jsp extends HttpJspBase {

  public doc_0005fsignature_0005faddok$jsp( ) {
  }

  /**
   * Static, so all instances share it; the double-checked test below makes _jspx_init run once per
   * class rather than once per request.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      // The outer test skips the lock on every later request; the inner test stops a thread that
      // waited on the lock from running init a second time.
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
      // No error page URL, session enabled, an 8192-byte buffer and autoflush; the outer catch can
      // only clear what is still in this buffer.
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
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // Set before any parameter is read, because the container fixes the request encoding on the
      // first read.
      request.setCharacterEncoding("GBK");
      out.write("\r\n");
      SmartUpload smUpload = null;
      // Reuses the "mySmartUpload" page attribute or creates the bean with this class's loader;
      // page scope means each request normally builds its own instance.
      synchronized (pageContext) {
        smUpload = (SmartUpload) pageContext.getAttribute("mySmartUpload", PageContext.PAGE_SCOPE);
        if (smUpload == null){
          try {
            smUpload = (SmartUpload) Beans.instantiate(this.getClass().getClassLoader(), "com.jspsmart.upload.SmartUpload");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class com.jspsmart.upload.SmartUpload", exc);
          }
          pageContext.setAttribute("mySmartUpload", smUpload, PageContext.PAGE_SCOPE);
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
      com.ijipin.property.Module iMod=null;
      DataConn iConn=null;
      String sBody="";
      String sJumpUrl="";
      UserInfor iUser=null;
      boolean isManager=false;
      String sCount="";
      int nCount=0;

      int nModID=0;


      // A missing UserInfor or a YGID of 0 sends a redirect to logout.jsp under the context path,
      // and nothing else is processed.
      iUser=(UserInfor)session.getAttribute("UserInfor");
      String url		= request.getContextPath();
      String servername	= request.getServerName();
      String serverport = Integer.toString(request.getServerPort());
      if((iUser==null)||(iUser.getYGID()==0))
      {
        response.sendRedirect(url + "/logout.jsp");
           }
      else
      {
        String sBarID=Convert.toZeroStr(request.getParameter("second_barid"));
        // A non-numeric second_barid makes parseInt throw NumberFormatException, which the outer
        // catch passes to handlePageException.
        int nBarID=Integer.parseInt(sBarID);
        BarInfor iBarInfor=(BarInfor)session.getAttribute("BarInfor");
        // The whole test is true only when the session BarInfor exists, its LMID is non-zero and
        // nBarID is 0; for example nBarID 0 with a session LMID of 12 becomes 12, while nBarID 5
        // stays 5.
        if((((iBarInfor==null)||(iBarInfor.getLMID()==0)||(iBarInfor.getLMID()!=nBarID))||(nBarID==0))&&(iBarInfor!=null)&&(iBarInfor.getLMID()!=0)&&(nBarID==0))
        {
          nBarID=iBarInfor.getLMID();
        }
        String sBarMC="";
        String sBarURL="";
        int nBarSX=0;

        boolean b=false;
        // With bar ID 0 no lookup happens and isManager stays false; otherwise one connection
        // serves Bar, Right and Module and is closed below, and the session BarInfor is replaced
        // only when getInfor returns non-null.
        if(nBarID!=0)
        {
          iConn=new DataConn();
          Bar iBar=new Bar(iConn);
          iBarInfor=iBar.getInfor(nBarID);
          if(iBarInfor!=null)
          {
            session.setAttribute("BarInfor",iBarInfor);
            sBarMC=iBar.getParentBarName(nBarID);
                      sBarURL=iBarInfor.getLMMC();
          }
          Right iRight=new Right(iConn);
          isManager=iRight.isBarManager(iUser.getYGID(),nBarID);

          Module iModule=new Module(iConn);
          Iterator e=iModule.getList("SXLM="+nBarID+" order by SXSX").iterator();
          iConn.close();
        }
        boolean isBarManager=isManager;


        out.write("\r\n");
        out.write("\r\n");

				int flag = 0;
				String msg = "正在添加数据.......";
				String m_UserName	= "";
				String m_Password	= "";
				String m_MarkName	= "";
				java.sql.PreparedStatement pstmt;
				try
				{   
					out.println(msg);
					// initialize must come before upload, and the extension list must be set
					// before upload parses the body.
					smUpload.initialize(pageContext);
					smUpload.setAllowedFilesList("bmp,jpg,BMP,JPG");
					smUpload.upload();
					// Form fields are read through the SmartUpload request, since a multipart body
					// is not exposed through request.getParameter.
					m_UserName	= smUpload.getRequest().getParameter("UserName");
					m_Password	= smUpload.getRequest().getParameter("PassWord");
					m_MarkName	= smUpload.getRequest().getParameter("MarkName");
					iDBManager2000.GetDateTime(); 
					// Only the file at index 0 is stored; a count of 0 redirects back to
					// doc_signature_add.jsp.
					if(smUpload.getFiles().getCount() > 0)
					{
	        		com.jspsmart.upload.File iFile = smUpload.getFiles().getFile(0);
	        		int nSize = iFile.getSize();
	        		// getFileExt gives the extension without the dot, so "jpg" is stored as
	        		// ".jpg".
	        		String m_MarkType = "." + iFile.getFileExt();
							
							DataConn iDataConn = new DataConn();
							QueryData iQueryData = new QueryData(iDataConn);
							// the name is embedded in a quoted SQL literal, so quotes are doubled
							if(!iQueryData.isExist("Signature","MarkName","'"+String.valueOf(m_MarkName).replace("'", "''")+"'"))
							{
								// Copied one byte at a time into an array sized by getSize, so a
								// 0-byte file yields an empty array.
								byte[] mMarkBody = new byte[iFile.getSize()];
								for (int i = 0; i < iFile.getSize(); i++)
			        	{
			        		mMarkBody[i] = iFile.getBinaryData(i);
			        	}
								// Column order matches the setter indexes below; MarkSize takes
								// nSize from the file read above.
								pstmt = iDataConn.getConnection().prepareStatement("Insert Into SIGNATURE (UserName,Password,MarkName,MarkSize,MarkType,MarkBody) values (?,?,?,?,?,?)");
								pstmt.setString(1, m_UserName);
				      	pstmt.setString(2, m_Password);
				      	pstmt.setString(3, m_MarkName);
				      	pstmt.setInt(4, nSize);
				      	pstmt.setString(5, m_MarkType);
				      	pstmt.setBytes(6, mMarkBody);
				      	int row = pstmt.executeUpdate();
				      	pstmt.close();
				      	mMarkBody = null;
					      String sCloseWindow = "";
					      // One or more inserted rows redirect to doc_signature_list.jsp; zero
					      // rows add no further output, leaving only the progress text.
					      if(row > 0){
					      	sCloseWindow = "doc_signature_list.jsp";
			            if(!"".equals(sCloseWindow)){
		        				out.println("<Script Language='javaScript'>");
					        	out.println("document.location.href=\"" + sCloseWindow + "\"");
					        	out.println("</Script>");
					        }
				        	}
								else
								{
									sCloseWindow = "";
					      }
							}
							else
							{
								// Reached when isExist reports the MarkName is already present:
								// the alert asks for a new name and history.go(-1) returns to the
								// form.
								out.println("<Script Language='javaScript'>");
			        	out.println("alert('印签名称已经存在，请重新填写')");
			        	out.println("history.go(-1);");
			        	out.println("</Script>");
							}
							// Reached after both the insert and the duplicate branch, so the
							// connection opened for this upload is closed on either path.
							if(iDataConn!=null)
							 iDataConn.close();
	      	}
	      	else
	      	{
	      	out.println("<Script Language='javaScript'>");
	      	out.println("document.location.href=\"doc_signature_add.jsp\"");
      		out.println("</Script>");
	      	}
	      }
	      catch(Exception e)
				{
					// Any exception from the upload or insert is logged to standard output, and a
					// retry message is added after the progress text.
					System.out.println(e.toString());
					out.println("发生错误，请重新添加");
				}


        out.write("\r\n");
        out.write("\r\n");
 		}//end else

    } catch (Throwable t) {
      // Clears buffered page output before handlePageException renders the error.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on every path, including the logout redirect, so the page context always goes back to
      // the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
