package com.belrenia.core.model;

import X0.g_2;
import X0.k_2;

public class Types {
	private g_2 mTypes;
	private static final Types sInstance = new Types();
	
	private Types()
	{
		mTypes = new g_2();
	}
	
	public static Types getInstance()
	{
		return sInstance;
	}
	
	public void setTypes(g_2 array)
	{
		mTypes = array;
	}
	
	public k_2 get(int index)
	{
		return mTypes.n(index).e();
	}
	
	public int count()
	{
		return mTypes.size();
	}
}
