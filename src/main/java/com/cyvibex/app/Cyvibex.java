/*
 * Initializes CyvibexCore with the application context when the application process starts.
 */
package com.cyvibex.app;

import android.app.Application;

import com.cyvibex.core.model.CyvibexCore;

public class Cyvibex extends Application {

    @Override
    public void onCreate(){
        super.onCreate();

        CyvibexCore.initialize(getApplicationContext());
    }

}
