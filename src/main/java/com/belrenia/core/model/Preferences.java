package com.belrenia.core.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Dades persistents del modul: els identificadors de les incidencies de l'usuari, la data de
 * l'ultima actualitzacio i les dades per defecte del servidor
 */
public class Preferences
{
	private static final String NAME = "BELRENIA_PREFERENCES";
	private static final String KEY_IDS = "INCIDENCES";
	private static final String KEY_LAST_UPDATE = "LAST_UPDATE";
	private static final String KEY_DEFAULTS = "DEFAULTS";
	private static Preferences sInstance;

	private SharedPreferences mPreferences;

	public static Preferences getInstance()
	{
		if (sInstance == null)
			sInstance = new Preferences();
		return sInstance;
	}

	/**
	 * Only the application context of the activity is kept.
	 * @param activity Activity
	 */
	public void configure(Activity activity)
	{
		mPreferences = activity.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Ids in the order they were added; an id is kept once.
	 * @return List
	 */
	public List<String> getAllIncidencesIdentifiers()
	{
		String ids = mPreferences.getString(KEY_IDS, "");
		List<String> result = new ArrayList<>();
		for (String id : ids.split(","))
			if (!id.isEmpty())
				result.add(id);
		return result;
	}

	public void addIncidenceIdentifier(String id)
	{
		Set<String> ids = new LinkedHashSet<>(getAllIncidencesIdentifiers());
		ids.add(id);
		saveIdentifiers(ids);
	}

	public void removeIncidenceIdentifier(String id)
	{
		Set<String> ids = new LinkedHashSet<>(getAllIncidencesIdentifiers());
		ids.remove(id);
		saveIdentifiers(ids);
	}

	public void removeAllIncidences()
	{
		saveIdentifiers(new LinkedHashSet<>());
	}

	private void saveIdentifiers(Set<String> ids)
	{
		mPreferences.edit().putString(KEY_IDS, String.join(",", ids)).apply();
	}

	/**
	 * Milliseconds of the last successful load, 0 before the first one.
	 * @return Long
	 */
	public Long getLastUpdateDate()
	{
		return mPreferences.getLong(KEY_LAST_UPDATE, 0);
	}

	public void updateCheckDate()
	{
		mPreferences.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).apply();
	}

	public void setDefaults(Defaults defaults)
	{
		JsonObject json = defaults.getJson();
		mPreferences.edit().putString(KEY_DEFAULTS, json == null ? null : json.toString()).apply();
	}

	/**
	 * Never null: before the server has answered the defaults hold no data.
	 * @return Defaults
	 */
	public Defaults getDefaults()
	{
		String json = mPreferences.getString(KEY_DEFAULTS, null);
		return new Defaults(json == null ? null : new JsonParser().parse(json).getAsJsonObject());
	}
}
