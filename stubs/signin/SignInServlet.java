/*
 * Stand-in for the office system's sign-in, which is not rebuilt here. It checks no password:
 * /login.jsp?YGID=N signs in employee N (puts a UserInfor into the session as "UserInfor"),
 * /logout.jsp ends the session.
 */
package signin;

import com.ijipin.system.UserInfor;
import com.ijipin.tool.Convert;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInServlet extends HttpServlet
{
	protected void service(HttpServletRequest request,HttpServletResponse response)
		throws IOException
	{
		response.setContentType("text/plain");
		if("/logout.jsp".equals(request.getServletPath()))
		{
			if(request.getSession(false)!=null)
				request.getSession().invalidate();
			response.getWriter().println("signed out");
		}
		else
		{
			int YGID=Integer.parseInt(Convert.toZeroStr(request.getParameter("YGID")));
			request.getSession().setAttribute("UserInfor",new UserInfor(YGID));
			response.getWriter().println("signed in as "+YGID);
		}
	}
}
