/*
 * Turns a content item into a calendar event that the user can edit and save. newInstance reads
 * the event fields from the item's data, with zero or empty defaults. createNavigableFragment
 * returns false. startPendingIntent builds an edit intent for a calendar event item and starts it.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import org.json.JSONObject;

public class CalendarEventFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {
    private String mLocation;
    private String mUrl;
    private String mNotes;
    private long mStartDate;
    private long mEndDate;
    private boolean mAllDay;

    public static CalendarEventFragment newInstance(JSONObject content, AppFragment appFragment) {
        CalendarEventFragment fragment = new CalendarEventFragment();
        fragment.configure(content, appFragment);
        // Dates are stored in seconds, since they are multiplied by 1000 before use; 0 marks a
        // missing date.
        fragment.mStartDate = fragment.getData().optLong("startDate", 0);
        fragment.mEndDate = fragment.getData().optLong("endDate", 0);
        fragment.mLocation = fragment.getData().optString("location", "");
        fragment.mUrl = fragment.getData().optString("url", "");
        fragment.mNotes = fragment.getData().optString("notes", "");
        fragment.mAllDay = fragment.getData().optBoolean("allDay", false);

        return fragment;
    }

    /**
     * Adds the zone offset at date, with its sign: a UTC-5 zone gives -18000000, so 18000000 is
     * taken off.
     */
    public static long toLocal(long date) {
        Calendar calendar = Calendar.getInstance();
        // The offset is taken at the given instant, so daylight saving in force on that date is
        // included.
        int gmtOffset = calendar.getTimeZone().getOffset(date);

        return date + gmtOffset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Boolean createNavigableFragment() {
        return false;
    }

    @Override
    public void startPendingIntent(Activity activity) {
        Calendar beginTime = Calendar.getInstance();
        // A startDate of 1000 becomes 1000000 ms, then is moved by the zone offset.
        beginTime.setTimeInMillis(toLocal(mStartDate * 1000));
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(toLocal(mEndDate * 1000));

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        // Unset dates send no begin or end time.
        if (mStartDate > 0) {
            intent.putExtra("beginTime", beginTime.getTimeInMillis());
        }
        if (mEndDate > 0) {
            intent.putExtra("endTime", endTime.getTimeInMillis());
        }
        intent.putExtra("allDay", mAllDay);
        intent.putExtra("title", getTitle());
        // Notes and url are joined by a blank line; when both are empty, the description is just
        // the two line breaks.
        intent.putExtra("description", this.mNotes + "\n\n" + this.mUrl);
        intent.putExtra("eventLocation", this.mLocation);

        activity.startActivity(intent);
    }
}
