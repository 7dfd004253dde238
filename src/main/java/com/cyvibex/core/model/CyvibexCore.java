/*
 * Performs one-time library and model set-up for the app and stops location polling on pause.
 * initialize first tries to bring the security provider up to date and build a TLS 1.2 context. It
 * then creates the model singletons in a fixed order, optionally starts a category download and
 * configures the shared image loader. A static flag makes later calls do nothing.
 */
package com.cyvibex.core.model;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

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

        if (!sInitialized) {
            // set security protocol to use
            try {
                // Failures from the provider update or the TLS set-up are only printed, and
                // start-up goes on.
                ProviderInstaller.installIfNeeded(context);

                SSLContext engine = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                engine.init(null, null, null);
                engine.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException |
                    NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }

            // The flag is set before the singletons are made, so if a later step throws, a second
            // call will not retry it.
            sInitialized = true;
            AppList.initInstance(context);
            // Config must come before the hasCustomCategories check just below, which reads
            // Config.getInstance().
            Config.initInstance(context);
            ActivitiesList.initInstance(context);
            Server.initInstance(context);

            if (Config.getInstance().hasCustomCategories()) {
                CategoriesList.initInstance();
                // getUserId is null when the key is absent from the configuration.
                Server.getInstance().getCategoriesAsync(Config.getInstance().getUserId());
            }

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.image_default)
                            .showImageOnFail(R.drawable.image_error)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build())
                    .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(context)))
                    .diskCacheSize(5242880 * 10)
                    .diskCacheFileCount(500)
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .memoryCacheSizePercentage(13).build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static void pause(Context context) {
        // getInstance with a Context starts a polling timer when none is running, so this may
        // create one just before cancelling it; either way no timer remains afterwards.
        ContentCondition.getInstance(context).stopUpdatingLocation();
    }
}
