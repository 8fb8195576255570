/*
 * Stand-in for DBstep.iDBManager2000, outside code that no registry serves: only GetDateTime, which the add page calls.
 */
package DBstep;

import java.text.SimpleDateFormat;
import java.util.Date;

public class iDBManager2000
{
	//当前日期时间
	public static String GetDateTime()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
