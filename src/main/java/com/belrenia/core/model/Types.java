/*
 * Holds the shared list of incidence types as a JSON array. It starts empty until setTypes
 * replaces it, and get and count read it by position.
 */
package com.belrenia.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Types {
	private JsonArray mTypes;
	private static final Types sInstance = new Types();
	
	private Types()
	{
		mTypes = new JsonArray();
	}
	
	public static Types getInstance()
	{
		return sInstance;
	}
	
	public void setTypes(JsonArray array)
	{
		mTypes = array;
	}
	
	/**
	 * The index must be between 0 and count() - 1, and that element must be a JSON object.
	 */
	public JsonObject get(int index)
	{
		return mTypes.get(index).getAsJsonObject();
	}
	
	public int count()
	{
		return mTypes.size();
	}
}
