package com.belrenia.core.model;

import com.google.gson.JsonObject;

import com.belrenia.core.model.tools.Tools;

/**
 * Notes publiques
 */
public class PublicNote {
    private JsonObject mData;
    private State mState;

    /**
     * Constructor per defecte
     * @param data JsonObject
     **/
    public PublicNote(JsonObject data)
    {
        mData = data;
    }

    /**
     * Constructor per crear un de nou
     * @param state State
     * @param text String
     */
    public PublicNote(State state, String text)
    {
        mData = new JsonObject();
        // A new note has no "state" in its data, so the state is kept in this field, and getState
        // prefers it.
        mState = state;
        mData.addProperty("text",text);
        // The date is the local clock in milliseconds.
        mData.addProperty("date",System.currentTimeMillis());
        mData.addProperty("fromApp",true);
    }

    /**
     * Obte la data
     * @return String
     */
    public String getDate(){
        return Tools.timestampToString((long)mData.get("date").getAsDouble());
    }

    /**
     * Indica si s'ha enviat des de l'app
     * @return Boolean
     */
    public Boolean getSentFromApp()
    {
        return mData.get("fromApp").getAsBoolean();
    }

    /**
     * Obtenir l'estat
     * @return State
     */
    public State getState() {
        // Notes built from data have no state in this field, so a new State is built from "state"
        // on every call.
        if (mState != null)
            return mState;
        else
            return new State(mData.get("state").getAsJsonObject());
    }

    /**
     * Obtenir el text
     * @return String
     */
    public String getText()
    {
        // Returns an empty string when there is no "text" key.
        return mData.has("text") ?  mData.get("text").getAsString() : "";
    }
}
