/*
 * Wraps a JSON object and reads its "name" and "color" strings, giving an empty string when the
 * object or key is missing.
 */
package com.belrenia.core.model;

import com.google.gson.JsonObject;

public class State {
	private JsonObject mData;
	
	public State(JsonObject data)
	{
		mData = data;
	}
	
	public String getName()
	{
		if (mData != null && mData.has("name"))
			return mData.get("name").getAsString();
		
		return "";
	}
	
	public String getColor()
	{
		if (mData != null && mData.has("color"))
			return mData.get("color").getAsString();
		
		return "";
	}
}
