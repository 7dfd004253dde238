package com.belrenia.core.interfaces;

/**
 * Activities showing IncidencesFragment implement this to set their title and to start a new
 * incidence.
 */
public interface BelreNiaActivityInterface
{
	void onFragmentAttached(String title);

	void createIncidence();
}
