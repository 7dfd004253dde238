package com.belrenia.core.model;

import H1.c_2;
import H1.d_2;
import H1.e_2;

import L1.b_2;

import R1.a_2;

import android.app.Activity;

import com.belrenia.core.R_2;

import h1.g_2;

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
     * @param listener g_2 per rebre les dades per defecte, pot ser null
     */
    public static void init( Activity activity, Config config, final g_2 listener )
    {
        //Configuracio del server
        Server.getInstance().configure(activity.getApplicationContext(),config);
        // Preferences receives the activity itself, while the server above gets only the
        // application context, which stays valid after the activity is gone.
        Preferences.getInstance().configure( activity );

        // create default options and image loader configuration
        if (!d_2.g().i()) {

            // The display options and loader configuration are built and passed to h only when
            // d_2.g().i() is false.
            c_2 displayOptions = new c_2.b_2()
                    .x(true)
                    .C(R_2.drawable.downloading_drawable)
                    .y(new b_2(300))
                    .u(true)
                    .v(true)
                    .t();

            e_2 loaderConfig = new e_2.b_2(activity)
                    .u(displayOptions)
                    .t();


            d_2.g().h(loaderConfig);
        }


        // Configuracio amb el nom del paquet de l'aplicacio
        new a_2.a_3().b(activity).c(0).d(activity.getPackageName())
                .e(true).a();

        //Obtenir les dades per defecte del servidor
        if (listener!=null)
            Server.getInstance().getDefaults(listener);
    }


}
