/*
 * A group keyed by a string id instead of an integer. It passes 0 as the inherited id, so getId
 * and equals treat every Category as id 0, and getJson writes its id, name and color.
 */
package com.cyvibex.core.model;

import org.json.JSONObject;

public class Category extends Activity {
    private String mId;

    public Category (String id, String name, String color) {
        super(0, name, color);
        mId = id;
    }

    public JSONObject getJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("id", mId);
            result.put("name", getName());
            result.put("color", getColor());
        } catch (Exception e) {

        }
        return result;
    }

    public String getStringId() {
        return mId;
    }
}
