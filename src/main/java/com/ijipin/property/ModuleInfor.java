/*
 * Holds one SX row as read by Module.getList; the constructor sets every field, and the getters
 * only read them.
 */
package com.ijipin.property;

/**
 *<p>模块信息 (SX 表的一行)</p>
 */
public class ModuleInfor
{
	private int SXID;		//模块号
	private String SXMC;	//模块名称
	private String SXLJ;	//模块链接
	private int SXGLBJ;		//1: 只有栏目管理员可见

	public ModuleInfor(int SXID,String SXMC,String SXLJ,int SXGLBJ)
	{
		this.SXID=SXID;
		this.SXMC=SXMC;
		this.SXLJ=SXLJ;
		this.SXGLBJ=SXGLBJ;
	}

	public int getSXID()
	{
		return SXID;
	}

	public String getSXMC()
	{
		return SXMC;
	}

	public String getSXLJ()
	{
		return SXLJ;
	}

	public int getSXGLBJ()
	{
		return SXGLBJ;
	}
}
