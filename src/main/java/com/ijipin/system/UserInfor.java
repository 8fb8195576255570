/*
 * The serializable session record of the signed-in employee id; PFLJ starts as "" and nothing here
 * sets it.
 */
package com.ijipin.system;

import java.io.Serializable;

/**
 *<p>登录的员工, 放在会话的 "UserInfor" 中</p>
 */
public class UserInfor implements Serializable
{
	private int YGID;			//员工号
	private String PFLJ="";		//皮肤路径

	public UserInfor(int YGID)
	{
		this.YGID=YGID;
	}

	public int getYGID()
	{
		return YGID;
	}

	public String getPFLJ()
	{
		return PFLJ;
	}
}
