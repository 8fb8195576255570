/*
 * Deletes the signatures a user selected, but only for a manager of the resolved bar. It repeats
 * the add page's login check and bar resolution, taking isBarManager from Right.isBarManager.
 * Every value of the repeated C_id parameter is parsed as an int and deleted from Signature
 * through one shared connection. A script then redirects to doc_signature_list.jsp, carrying the
 * incoming page parameter. A request from a non-manager gets only blank lines.
 */
package org.apache.jsp;

import com.ijipin.database.DataConn;
import com.ijipin.property.Module;
import com.ijipin.system.Bar;
import com.ijipin.system.BarInfor;
import com.ijipin.system.Right;
import com.ijipin.system.UserInfor;
import com.ijipin.tool.Convert;

import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspException;

/**
 *<p>文件使用说明：</p>
 *<pre>
 *	1、用户删除印签
 *
 *</pre>
 */

public class doc_0005fsignature_0005fdelete$jsp extends HttpJspBase {
  public doc_0005fsignature_0005fdelete$jsp( ) {
  }

  /**
   * Shared by every instance, so the locked block below runs _jspx_init only once.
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
      // An 8192-byte autoflush buffer and a session; the outer catch clears whatever is still
      // buffered.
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


      iUser=(UserInfor)session.getAttribute("UserInfor");
      String url		= request.getContextPath();
      String servername	= request.getServerName();
      String serverport = Integer.toString(request.getServerPort());
      // Without a UserInfor whose YGID is non-zero, the request is redirected to logout.jsp and no
      // deletion is attempted.
      if((iUser==null)||(iUser.getYGID()==0))
      {
        response.sendRedirect(url + "/logout.jsp");
   		}
      else
      {
        String sBarID=Convert.toZeroStr(request.getParameter("second_barid"));
        int nBarID=Integer.parseInt(sBarID);
        BarInfor iBarInfor=(BarInfor)session.getAttribute("BarInfor");
        // True only when nBarID is 0 and the session BarInfor has a non-zero LMID, in which case
        // that LMID becomes the bar to check.
        if((((iBarInfor==null)||(iBarInfor.getLMID()==0)||(iBarInfor.getLMID()!=nBarID))||(nBarID==0))&&(iBarInfor!=null)&&(iBarInfor.getLMID()!=0)&&(nBarID==0))
        {
          nBarID=iBarInfor.getLMID();
        }
        String sBarMC="";
        String sBarURL="";
        int nBarSX=0;

        boolean b=false;
        // A bar ID of 0 skips the rights lookup, leaving isManager false, so nothing can be
        // deleted.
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
        out.write("\r\n");

		    // Only a bar manager reaches the delete loop and the redirect.
		    if(isBarManager){//栏目管理员才能删除印章
				String sPage = request.getParameter("page");
				String[] str_ids = request.getParameterValues("C_id");
				// No C_id values gives a count of 0, so the loop is skipped and the redirect still
				// happens.
				final int count = (null == str_ids) ? 0 : Array.getLength(str_ids);
				
				out.println("正在删除数据......");
				
				iConn= new DataConn();
				// The one Connection used for every delete; it is closed in the finally block.
				Connection conn = iConn.getConnection();
				java.sql.PreparedStatement pstmt = null;
				String Sql = "";
				try {
					for (int i = 0; i < count; i++) {
						pstmt = conn.prepareStatement("Delete from Signature where SignatureID = ?");
						// For C_id values "3" and "7", two statements run and delete SignatureID
						// 3, then 7. An SQLException stops the remaining IDs and is only logged. A
						// non-numeric ID throws NumberFormatException, which passes this catch and
						// reaches the outer handler after the finally block.
						pstmt.setInt(1, Integer.parseInt(str_ids[i]));
						pstmt.executeUpdate();
						pstmt.close();
					}
				} catch (SQLException e) {
					System.out.println(e.toString());
				} finally {
					try {
						// Covers a statement left open when executeUpdate threw before its close.
						if (null != pstmt)
							pstmt.close();
					} catch (SQLException e) {
						System.out.println(e.toString());
					}
					try {
						if (null != conn)
							conn.close();
					} catch (SQLException e) {
						System.out.println(e.toString());
					}
				
				}//end finally
				String sCloseWindow = "";
				int n = 0;
				if(n==0){
					// n is always 0, so this branch always runs; a missing page parameter becomes
					// the string "null" through String.valueOf, giving
					// "doc_signature_list.jsp?page=null".
					sCloseWindow = "doc_signature_list.jsp?page=" + URLEncoder.encode(String.valueOf(sPage), "GBK");
					}
				out.println("<Script Language='javaScript'>");
				out.println("document.location.href=\"" + sCloseWindow + "\"");
				out.println("</Script>");
					
			if(iConn!=null)
			  iConn.close();
	    }
 		}//end else

    } catch (Throwable t) {
      // Drops buffered output so handlePageException starts from an empty response body.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Always returns the page context to the factory, whether the request ended in a redirect, a
      // deletion or an error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
