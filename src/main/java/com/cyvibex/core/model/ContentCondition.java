/*
 * Decides whether JSON items are visible here and now, by platform, selected locale, a date window
 * and distance from the device, and ranks visible items by a score where lower is better. One
 * shared instance is used. getInstance with a Context stores it and starts a timer that, every ten
 * seconds, asks the fused location provider for the last known location and keeps it only if it is
 * under five minutes old. Location results arrive asynchronously, so a geolocation condition can
 * fail until a fix has been stored. The locale filter reads Config, which must be initialised
 * first.
 */
package com.cyvibex.core.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentCondition {

    /**
     * Set by getInstance; isLocationEnabled and the polling use it, so getInstance must get a
     * non-null Context before either runs.
     */
    Context mContext;
    private Timer mUpdateLocationTimer;
    /**
     * Written by the location callbacks and read by getConditionScore; null means no fresh fix.
     */
    Location mLocation;

    private static final ContentCondition sInstance = new ContentCondition();

    private ContentCondition() {
    }

    public class Score {
        public boolean result;
        /**
         * Lower is better when items are ranked in getBestItemByVisibility.
         */
        public long score;

        public Score(boolean result, long score) {
            this.result = result;
            this.score = score;
        }
    }

    /**
     * Filters run in order, and each later one is checked only while the item is still accepted; a
     * null params object is accepted with score 0.
     */
    private Score getConditionScore(JSONObject conditionParams) {
        long score = 0;

        if (conditionParams == null)
            return new Score(true, 0);

        boolean accepted = true;
        // A platform object that lacks "android": true rejects the item; with no platform object
        // the item passes.
        JSONObject condition = conditionParams.optJSONObject("platform");

        // Filter by platform
        if (condition != null)
            accepted = condition.optBoolean("android", false);
        
        // Filter by locale (locale code)
        condition = conditionParams.optJSONObject("locale");
        // Only an exact match with the locale code stored through Config passes.
        if (accepted && condition != null && condition.has("code")) 
        	accepted = condition.optString("code").equals(Config.getInstance().getSelectedLocale());

        // Filter by date
        condition = conditionParams.optJSONObject("date");

        if (accepted && condition != null) {
            long currentTime = System.currentTimeMillis();
            // Start and end are in seconds and become milliseconds; a missing value reads 0, which
            // leaves that bound open.
            long startDate = condition.optLong("start") * 1000;
            long endDate = condition.optLong("end") * 1000;
            // Example: start 1000 s, end 2000 s and now 1,500,000 ms passes the middle test and
            // scores 500,000; start and end both 0 always pass and score the full current time.
            accepted = (currentTime >= startDate && endDate == 0) ||
                    (currentTime >= startDate && currentTime <= endDate) ||
                    (startDate == 0 && currentTime <= endDate);
            // The elapsed milliseconds since the start, so a later start ranks better.
            score += currentTime - startDate;
        }
        
        // Filter by geolocation
        condition = conditionParams.optJSONObject("geolocation");
        // Only a condition with a coordinates key is checked.
        if (accepted && condition != null && condition.has("coordinates")) {
        	if (mLocation == null) {
                // Without a known location the item is rejected
                accepted = false;
                score = Long.MAX_VALUE;
            } else {
                JSONObject coordinates = condition.optJSONObject("coordinates");
                if (coordinates != null) {
                    // The provider name is not used; only latitude and longitude are set for the
                    // distance.
                    Location locationToCompare = new Location("");
                    locationToCompare.setLatitude(coordinates.optDouble("lat"));
                    locationToCompare.setLongitude(coordinates.optDouble("lon"));

                    float distance = mLocation.distanceTo(locationToCompare);
                    // distanceTo gives metres, so radius is read in metres; with no radius any
                    // distance passes. The distance still adds to the score so nearer items rank
                    // better, e.g. 250 m on a date score of 500,000 gives 500,250.
                    accepted = !condition.has("radius") || distance <= condition.optDouble("radius");
                    score += distance;
                }
        	}
        }

        return new Score(accepted, score);
    }
    
    /**
     * A null Context just returns the instance, leaving the stored Context and any timer as they
     * are; otherwise each call replaces the Context and restarts polling if it was stopped.
     */
    public static ContentCondition getInstance(Context context) {
        if (context != null) {
            sInstance.mContext = context;
            sInstance.updateCurrentLocation();
        }

        return sInstance;
    }

    /**
     * Needs both fine and coarse location permission granted and a location mode other than off;
     * if the mode setting cannot be read it returns false. Both branches make the same checks,
     * through the framework above Android M and through ContextCompat otherwise.
     */
    final boolean isLocationEnabled() {
        int sdkVersion = Build.VERSION.SDK_INT;
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure
                    .getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }

        return sdkVersion > Build.VERSION_CODES.M
                ? mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                    locationMode != Settings.Secure.LOCATION_MODE_OFF
                :
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED &&
                        locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }
    /**
     * Starts polling only when no timer exists: the first run is immediate, then every 10,000 ms.
     * The timer thread posts the work to a Handler made on the calling thread, so that thread
     * needs a Looper, and the location code runs on it.
     */
    private void updateCurrentLocation() {
        if (mUpdateLocationTimer == null) {
            final Handler handler = new Handler();
            mUpdateLocationTimer = new Timer();
            mUpdateLocationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> {
                        if (isLocationEnabled()) {
                            try {
                                LocationServices.getFusedLocationProviderClient(mContext).getLastLocation()
                                        .addOnSuccessListener(location -> {
                                    // A null result leaves the last stored location in place.
                                    if (location != null) {
                                        // 300,000 ms is five minutes; an older fix clears the
                                        // location so geolocation conditions fail.
                                        final long LOCATION_EXPIRE_MS = 300000;
                                        if (System.currentTimeMillis() - location.getTime() < LOCATION_EXPIRE_MS) {
                                            mLocation = location;
                                        } else {
                                            mLocation = null;
                                        }
                                    }
                                });
                            }catch (Exception ignored) {
                            }
                        } else {
                            // With location off or not permitted, the fix is dropped and polling
                            // stops until the next getInstance with a Context.
                            mLocation = null;
                            stopUpdatingLocation();
                        }
                    });
                }
            }, 0, 10 * 1000);
        }
    }

    public boolean evaluateCondition(JSONObject conditionParams) {
        return getConditionScore(conditionParams).result;
    }

    /**
     * Keeps passing entries in their original order; an entry without a visibility object always
     * passes, and a null array gives null.
     */
    public JSONArray filterItemsByVisibility(JSONArray daysArray) {
        if (daysArray == null)
            return null;

        JSONArray result = new JSONArray();
        for (int i = 0; i < daysArray.length(); i++) {
            JSONObject day = daysArray.optJSONObject(i);
            if (evaluateCondition(day.optJSONObject("visibility")))
                result.put(day);
        }
        return result;
    }

    /**
     * Picks the lowest score among visible items, and ties keep the earlier item. Because the
     * comparison is strict, a score of Long.MAX_VALUE is never chosen. Returns null when nothing
     * qualifies.
     */
    public JSONObject getBestItemByVisibility(JSONArray itemsArray) {
        JSONObject bestItem = null;
        if (itemsArray == null)
            return null;

        long bestScore = Long.MAX_VALUE;
        for (int i = 0; i < itemsArray.length(); i++) {
            JSONObject day = itemsArray.optJSONObject(i);

            // An entry without a visibility object scores 0, so it beats every entry with a
            // positive score.
            Score conditionScore = getConditionScore(day.optJSONObject("visibility"));
            if (conditionScore.result && conditionScore.score < bestScore) {
                bestScore = conditionScore.score;
                bestItem = day;
            }
        }

        return bestItem;
    }

    /**
     * Nulling the field lets updateCurrentLocation create a fresh timer later; with no timer this
     * does nothing.
     */
    public void stopUpdatingLocation() {
        if (mUpdateLocationTimer != null) {
            mUpdateLocationTimer.cancel();
            mUpdateLocationTimer.purge();
            mUpdateLocationTimer = null;
        }
    }
}
