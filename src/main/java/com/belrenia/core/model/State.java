package com.belrenia.core.model;

import X0.k_2;

public class State {
	private k_2 mData;
	
	public State(k_2 data)
	{
		mData = data;
	}
	
	public String getName()
	{
		if (mData != null && mData.u("name"))
			return mData.s("name").h();
		
		return "";
	}
	
	public String getColor()
	{
		if (mData != null && mData.u("color"))
			return mData.s("color").h();
		
		return "";
	}
}
