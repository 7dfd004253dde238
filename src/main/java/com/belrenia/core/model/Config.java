package com.belrenia.core.model;

/**
 * Configuracio del modul d'incidencies: propietari, color principal i identificador de push
 */
public class Config
{
	private String mOwnerId;
	private int mMainColor;
	private String mPushRegistrationId;

	public Config(String ownerId, int mainColor)
	{
		this(ownerId, mainColor, null);
	}

	public Config(String ownerId, int mainColor, String pushRegistrationId)
	{
		mOwnerId = ownerId;
		mMainColor = mainColor;
		mPushRegistrationId = pushRegistrationId;
	}

	public String getOwnerId()
	{
		return mOwnerId;
	}

	public int getMainColor()
	{
		return mMainColor;
	}

	/**
	 * Null when the configuration was built without a push token.
	 */
	public String getPushRegistrationId()
	{
		return mPushRegistrationId;
	}
}
