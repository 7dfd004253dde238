package com.cyvibex.core.model;

import G1.b_2;

import H1.c_2;
import H1.d_2;
import H1.e_2;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.cyvibex.core.R;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class CyvibexCore {

    private static Boolean sInitialized = false;

    public static void initialize(Context context) {

        // Runs once per process; later calls do nothing.
        if (!sInitialized) {
            // set security protocol to use
            try {
                // A failure to install the security provider or set up TLS is only logged, and
                // initialisation continues.
                ProviderInstaller.installIfNeeded(context);

                SSLContext engine = null;
                engine = SSLContext.getInstance("TLSv1.2");
                engine.init(null, null, null);
                engine.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException |
                    NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }

            sInitialized = true;
            // Config must be initialised before the hasCustomCategories check below, which reads
            // Config.getInstance().
            AppList.initInstance(context);
            Config.initInstance(context);
            ActivitiesList.initInstance(context);
            Server.initInstance(context);

            if (Config.getInstance().hasCustomCategories()) {
                CategoriesList.initInstance();
                Server.getInstance().getCategoriesAsync(Config.getInstance().getUserId());
            }

            // 5242880 * 10 = 52,428,800 bytes (50 MiB), and 2 * 1024 * 1024 = 2,097,152 bytes (2
            // MiB).
            e_2 config = new e_2.b_2(context)
                    .u(new c_2.b_2()
                            .C(R.drawable.image_default)
                            .B(R.drawable.image_error)
                            .u(true)
                            .v(true)
                            .t())
                    .v(new C1.b_2(Q1.e_2.a(context)))
                    .x(5242880 * 10)
                    .w(500)
                    .z(new b_2(2 * 1024 * 1024))
                    .A(2 * 1024 * 1024)
                    .B(13).t();
            d_2.g().h(config);
        }
    }

    public static void pause(Context context) {
        // With a non-null context, getInstance first starts a timer if none runs. That timer is
        // cancelled right after.
        ContentCondition.getInstance(context).stopUpdatingLocation();
    }
}
