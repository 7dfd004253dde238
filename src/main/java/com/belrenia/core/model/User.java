package com.belrenia.core.model;

import X0.k_2;

public class User {
	private k_2 mData;

	public User(k_2 data)
	{
		mData = data;
	}
	
	public String getName()
	{
		if (mData != null && mData.u("name"))
			return mData.s("name").h();
		
		return "";
	}
	
	public String getEmail()
	{
		if (mData != null && mData.u("email"))
			return mData.s("email").h();
		
		return "";
	}
	
	public String getPhone()
	{
		if (mData != null && mData.u("phoneNumber"))
			return mData.s("phoneNumber").h();
		
		return "";
	}
	
	public Boolean getRgpd()
	{
		if (mData != null && mData.u("rgpd"))
			return mData.s("rgpd").a();
		
		return false;
	}
	
	public String getVAT()
	{
		if (mData != null && mData.u("idNumber"))
			return mData.s("idNumber").h();
		
		return "";
	}
}
