/*
 * Keeps one process-wide set of activity groups, each with an integer id, a localized name and a
 * hex color, built once from string resources. initInstance must run with a Context before
 * getInstance returns anything but null. categorizeApps empties every group and puts each app into
 * "All" and into each activity id the app lists, or into "Other" when it lists none. It then sorts
 * the groups in place. Lookup by id scans the list, while lookup by index depends on the order
 * left by the last sort.
 */
package com.cyvibex.core.model;

import android.content.Context;

import com.cyvibex.core.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivitiesList {
    private static ActivitiesList sInstance;
    /**
     * Holds construction order until categorizeApps sorts it in place; getAll returns this same
     * list, so callers see the new order.
     */
    private List<Activity> mActivities = new ArrayList<>();

    /**
     * A pseudo-group that receives every app.
     */
    public static final int ACTIVITY_ALL = -1;
    /**
     * A pseudo-group for apps whose activities array is empty or missing.
     */
    public static final int ACTIVITY_OTHER = 0;

    /**
     * Builds 45 groups: the two pseudo-groups with ids -1 and 0, then ids 1 to 43 in ascending
     * order.
     */
    private ActivitiesList(Context context) {
        mActivities.add(new Activity(-1, context.getString(R.string.activity_all), "#231f1e"));
        mActivities.add(new Activity(0, context.getString(R.string.activity_other), "#dfdfdf"));
        mActivities.add(new Activity(1, context.getString(R.string.activity_1), "#00381f"));
        mActivities.add(new Activity(2, context.getString(R.string.activity_2), "#f65c1f"));
        mActivities.add(new Activity(3, context.getString(R.string.activity_3), "#00853e"));
        mActivities.add(new Activity(4, context.getString(R.string.activity_4), "#006b6e"));
        mActivities.add(new Activity(5, context.getString(R.string.activity_5), "#a0cdee"));
        mActivities.add(new Activity(6, context.getString(R.string.activity_6), "#008da9"));
        mActivities.add(new Activity(7, context.getString(R.string.activity_7), "#4f91cd"));
        mActivities.add(new Activity(8, context.getString(R.string.activity_8), "#015a84"));
        mActivities.add(new Activity(9, context.getString(R.string.activity_9), "#1a429a"));
        mActivities.add(new Activity(10, context.getString(R.string.activity_10), "#11155e"));
        mActivities.add(new Activity(11, context.getString(R.string.activity_11), "#6c1f7d"));
        mActivities.add(new Activity(12, context.getString(R.string.activity_12), "#c51230"));
        mActivities.add(new Activity(13, context.getString(R.string.activity_13), "#7a003b"));
        mActivities.add(new Activity(14, context.getString(R.string.activity_14), "#98012e"));
        mActivities.add(new Activity(15, context.getString(R.string.activity_15), "#870038"));
        mActivities.add(new Activity(16, context.getString(R.string.activity_16), "#cd1433"));
        mActivities.add(new Activity(17, context.getString(R.string.activity_17), "#f38ab3"));
        mActivities.add(new Activity(18, context.getString(R.string.activity_18), "#f68026"));
        mActivities.add(new Activity(19, context.getString(R.string.activity_19), "#e9a713"));
        mActivities.add(new Activity(20, context.getString(R.string.activity_20), "#ffc324"));
        mActivities.add(new Activity(21, context.getString(R.string.activity_21), "#be571c"));
        mActivities.add(new Activity(22, context.getString(R.string.activity_22), "#bc6d4f"));
        mActivities.add(new Activity(23, context.getString(R.string.activity_23), "#572500"));
        mActivities.add(new Activity(24, context.getString(R.string.activity_24), "#06864d"));
        mActivities.add(new Activity(25, context.getString(R.string.activity_25), "#7c7000"));
        mActivities.add(new Activity(26, context.getString(R.string.activity_26), "#c3a303"));
        mActivities.add(new Activity(27, context.getString(R.string.activity_27), "#5c2a47"));
        mActivities.add(new Activity(28, context.getString(R.string.activity_28), "#472a06"));
        mActivities.add(new Activity(29, context.getString(R.string.activity_29), "#b89c77"));
        mActivities.add(new Activity(30, context.getString(R.string.activity_30), "#3c2957"));
        mActivities.add(new Activity(31, context.getString(R.string.activity_31), "#555d5f"));
        mActivities.add(new Activity(32, context.getString(R.string.activity_32), "#0073b2"));
        mActivities.add(new Activity(33, context.getString(R.string.activity_33), "#a87836"));
        mActivities.add(new Activity(34, context.getString(R.string.activity_34), "#f6821f"));
        mActivities.add(new Activity(35, context.getString(R.string.activity_35), "#f14e23"));
        mActivities.add(new Activity(36, context.getString(R.string.activity_36), "#fdb813"));
        mActivities.add(new Activity(37, context.getString(R.string.activity_37), "#9f2c91"));
        mActivities.add(new Activity(38, context.getString(R.string.activity_38), "#8071b4"));
        mActivities.add(new Activity(39, context.getString(R.string.activity_39), "#22409a"));
        mActivities.add(new Activity(40, context.getString(R.string.activity_40), "#47c5dc"));
        mActivities.add(new Activity(41, context.getString(R.string.activity_41), "#00ab5c"));
        mActivities.add(new Activity(42, context.getString(R.string.activity_42), "#003954"));
        mActivities.add(new Activity(43, context.getString(R.string.activity_43), "#142132"));
    }

    public static ActivitiesList getInstance() {
        return sInstance;
    }

    /**
     * Only the first call creates the instance; later calls ignore their Context and return the
     * existing one.
     */
    public static ActivitiesList initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ActivitiesList(context);
        }
        return sInstance;
    }

    public void categorizeApps(List<App> apps) {
        // Clearing first means each call reflects only the list passed in, not earlier calls.
        for (Activity a:mActivities) {
            a.clear();
        }

        for (App app:apps) {
            List<Integer> appActivitiesIds = app.getActivitiesIds();

            // Activity.addApp skips an app already present (matched by public id), so repeated
            // public ids in the input count once per group.
            getActivity(ACTIVITY_ALL).addApp(app);
            if (appActivitiesIds.size() == 0) {
                getActivity(ACTIVITY_OTHER).addApp(app);
            } else {
                for (Integer a : appActivitiesIds) {
                    // Each listed id is expected to be one of the 45 built groups; getActivity
                    // returns null for any other id.
                    Activity activity = getActivity(a);
                    activity.addApp(app);
                }
            }
        }

        // "All" first, then by number of apps (descending), then by first letter of the name
        Collections.sort(mActivities, (activity, a) -> {
            // Keeps "All" ahead of everything, whichever side of the comparison it is on.
            if (activity.getId() == ACTIVITY_ALL) {
                return -1;
            } else if (a.getId() == ACTIVITY_ALL) {
                return 1;
            } else if (activity.getId() == ACTIVITY_OTHER) {
                // "Other" goes after any group that has apps and before any empty group, and its
                // own count is ignored; for example, groups 3 (5 apps), Other (2 apps) and 7 (0
                // apps) sort as All, 3, Other, 7.
                return a.getApps().size() > 0 ? 1 : -1;
            } else if (a.getId() == ACTIVITY_OTHER) {
                return activity.getApps().size() > 0 ? -1 : 1;
            } else if (activity.getApps().size() > a.getApps().size()) {
                return -1;
            } else if (activity.getApps().size() < a.getApps().size()) {
                return 1;
            } else {
               // On equal counts only the first letter of each name is compared, at PRIMARY
               // strength, so case and accents are ignored. Collections.sort is stable, so names
               // with an equal first letter keep their previous relative order.
               Collator collator = Collator.getInstance();
               collator.setStrength(Collator.PRIMARY);
               return collator.compare(activity.getName().substring(0, 1), a.getName().substring(0, 1));
            }
        });
    }

    /**
     * Returns the first group with a matching id, or null when there is none.
     */
    public Activity getActivity(int id) {
        for (Activity a:mActivities) {
            if (a.getId() == id) {
                return a;
            }
        }
        return null;
    }

    /**
     * The index refers to the current order, so the same index can return a different group after
     * categorizeApps.
     */
    public Activity getActivityAtIndex(int index) {
        return mActivities.get(index);
    }

    public List<Activity> getAll() { return mActivities; }
}
