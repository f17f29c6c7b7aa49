/*
 * Parses a flat user-profile JSON object into ten string fields exposed by getters, all of them
 * null until a parse succeeds.
 */
package com.renvozo.mobile.findmeitu.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCentersResult {
    private static final String LOG_TAG = "FindMeituPhone_UserCentersResult";
    private String avatar;
    private String email;
    private String gender;
    private String id;
    private String name;
    private String phone;
    private String position_last_time;
    private String screen_name;
    private String total_storage;
    private String used_storage;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getScreenName() {
        return screen_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getUsedStorage() {
        return used_storage;
    }

    public String getTotalStorage() {
        return total_storage;
    }
    
    public String getPositionLastTime() {
        return position_last_time;
    }
    
    public String getName() {
        return name;
    }
    
    public String getEmail() {
        return email;
    }
    
    /**
     * A successful parse overwrites every field, with "" for any missing key, so a reply of {}
     * blanks the whole profile. Malformed text throws JSONException from the constructor before
     * any assignment, leaving every field as it was. A JSONException therefore never leaves the
     * object half updated.
     */
    public void parserStatusResponce(String resp){
        try {
            JSONObject object = new JSONObject(resp);
            
            id = object.optString("id");
            phone = object.optString("phone");
            screen_name = object.optString("screen_name");
            avatar = object.optString("avatar");
            gender = object.optString("gender");
            // The storage amounts stay strings exactly as sent, and any numeric conversion is left
            // to the caller.
            used_storage = object.optString("used_storage");
            total_storage = object.optString("total_storage");
            name = object.optString("name");
            email = object.optString("email");
            position_last_time = object.optString("position_last_time");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
