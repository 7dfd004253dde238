package com.belrenia.core.model;

import X0.k_2;

import com.belrenia.core.model.tools.Tools;

/**
 * Notes publiques
 */
public class PublicNote {
    private k_2 mData;
    private State mState;

    /**
     * Constructor per defecte
     * @param data k_2
     **/
    public PublicNote(k_2 data)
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
        mData = new k_2();
        // A new note has no "state" in its data, so the state is kept in this field, and getState
        // prefers it.
        mState = state;
        mData.p("text",text);
        // The date is the local clock in milliseconds.
        mData.o("date",System.currentTimeMillis());
        mData.n("fromApp",true);
    }

    /**
     * Obte la data
     * @return String
     */
    public String getDate(){
        return Tools.timestampToString((long)mData.s("date").b());
    }

    /**
     * Indica si s'ha enviat des de l'app
     * @return Boolean
     */
    public Boolean getSentFromApp()
    {
        return mData.s("fromApp").a();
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
            return new State(mData.s("state").e());
    }

    /**
     * Obtenir el text
     * @return String
     */
    public String getText()
    {
        // Returns an empty string when there is no "text" key.
        return mData.u("text") ?  mData.s("text").h() : "";
    }
}
