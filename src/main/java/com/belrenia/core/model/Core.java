package com.belrenia.core.model;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.pixplicity.easyprefs.library.Prefs;

import android.app.Activity;
import android.content.Context;

import com.belrenia.core.R;

import com.koushikdutta.async.future.FutureCallback;

/**
 * Cor objecte amb el que inicialitzar l'aplicació
 *
 */
public class Core
{
    /**
     * Crear la configuracio
     * @param activity Activity
     * @param config Config
     * @param listener FutureCallback per rebre les dades per defecte, pot ser null
     */
    public static void init( Activity activity, Config config, final FutureCallback<Boolean> listener )
    {
        //Configuracio del server
        Server.getInstance().configure(activity.getApplicationContext(),config);
        // Preferences receives the activity itself, while the server above gets only the
        // application context, which stays valid after the activity is gone.
        Preferences.getInstance().configure( activity );

        // create default options and image loader configuration
        if (!ImageLoader.getInstance().isInited()) {

            // The display options and loader configuration are built and passed to init only when
            // ImageLoader.getInstance().isInited() is false.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .considerExifParams(true)
                    .showImageOnLoading(R.drawable.downloading_drawable)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(activity)
                    .defaultDisplayImageOptions(displayOptions)
                    .build();


            ImageLoader.getInstance().init(loaderConfig);
        }


        // Configuracio amb el nom del paquet de l'aplicacio
        new Prefs.Builder().setContext(activity).setMode(Context.MODE_PRIVATE).setPrefsName(activity.getPackageName())
                .setUseDefaultSharedPreference(true).build();

        //Obtenir les dades per defecte del servidor
        if (listener!=null)
            Server.getInstance().getDefaults(listener);
    }


}
