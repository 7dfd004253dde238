/*
 * Wraps a JSON object of user contact data. Each getter returns an empty string, or false for
 * rgpd, when the object or its key is missing.
 */
package com.belrenia.core.model;

import com.google.gson.JsonObject;

public class User {
	private JsonObject mData;

	public User(JsonObject data)
	{
		mData = data;
	}
	
	public String getName()
	{
		if (mData != null && mData.has("name"))
			return mData.get("name").getAsString();
		
		return "";
	}
	
	public String getEmail()
	{
		if (mData != null && mData.has("email"))
			return mData.get("email").getAsString();
		
		return "";
	}
	
	/**
	 * The phone comes from "phoneNumber" and the VAT from "idNumber", which is the same key the
	 * incidence request uses for the sender.
	 */
	public String getPhone()
	{
		if (mData != null && mData.has("phoneNumber"))
			return mData.get("phoneNumber").getAsString();
		
		return "";
	}
	
	public Boolean getRgpd()
	{
		if (mData != null && mData.has("rgpd"))
			return mData.get("rgpd").getAsBoolean();
		
		return false;
	}
	
	public String getVAT()
	{
		if (mData != null && mData.has("idNumber"))
			return mData.get("idNumber").getAsString();
		
		return "";
	}
}
