/*
 * A serializable pair of bar id and name, so it can be kept in the session; both are fixed at
 * construction.
 */
package com.ijipin.system;

import java.io.Serializable;

/**
 *<p>栏目信息 (LM 表的一行), 放在会话的 "BarInfor" 中</p>
 */
public class BarInfor implements Serializable
{
	private int LMID;		//栏目号
	private String LMMC;	//栏目名称

	public BarInfor(int LMID,String LMMC)
	{
		this.LMID=LMID;
		this.LMMC=LMMC;
	}

	public int getLMID()
	{
		return LMID;
	}

	public String getLMMC()
	{
		return LMMC;
	}
}
