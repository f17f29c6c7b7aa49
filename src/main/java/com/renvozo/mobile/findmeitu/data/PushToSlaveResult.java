/*
 * Decodes a pushed command message from JSON into read-only string fields: target, uid, command,
 * timestamp and the lost device's name. Depending on the command it also reads either a SIM phone
 * number or a location. The fields have no initial value, so every getter returns null until
 * parserStatusResponce has run on a well-formed message. CMD_CHANGE_SIM and CMD_HAS_NETWORK decide
 * which extra fields are read, and CMD_DEVICE_NAME is the top-level key for the device name.
 */
package com.renvozo.mobile.findmeitu.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushToSlaveResult {

    /**
     * These are command values to compare with getCmd(); only change_sim and has_network change
     * what parserStatusResponce reads.
     */
    public static final String CMD_IS_ALARMING = "is_alarming";
    public static final String CMD_IS_UNALARMED = "is_unalarmed";
    public static final String CMD_IS_LOCKED = "is_locked";
    public static final String CMD_IS_UNLOCKED = "is_unlocked";
    public static final String CMD_HAS_NETWORK = "has_network";
    public static final String CMD_CHANGE_SIM = "change_sim";
    // lat
    public static final String CMD_LAT = "lat";
    // lng
    public static final String CMD_LNG = "lng";
    // device_name
    public static final String CMD_DEVICE_NAME = "master_device_name";

    private String sendTo;

    private String uid;
    private String cmd;
    private String timeStamp;
    private String lng;
    private String lat;
    private String simPhone;

    private String loseDeviceName;

    public String getSendTo() {
        return sendTo;
    }

    public String getUid() {
        return uid;
    }

    public String getCmd() {
        return cmd;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getSimPhone() {
        return simPhone;
    }

    public String getLoseDeviceName() {
        return loseDeviceName;
    }

    /**
     * A successful parse always overwrites to, uid, cmd, timestamp and master_device_name, each
     * becoming "" when absent. For {"cmd":"has_network","additional":{"lng":"1.5","lat":"2.5"}},
     * lng and lat become "1.5" and "2.5", and simPhone keeps its earlier value. Malformed text
     * throws JSONException before any field changes.
     */
    public void parserStatusResponce(String resp) {
        try {
            JSONObject object = new JSONObject(resp);
            if (object != null) {
                sendTo = object.optString("to");
                uid = object.optString("uid");
                cmd = object.optString("cmd");
                timeStamp = object.optString("timestamp");

                // "additional" is read only for change_sim and has_network. For any other command,
                // or when the message carries none, simPhone, lng and lat stay as they were.
                if (TextUtils.equals(cmd, CMD_CHANGE_SIM)) {
                    JSONObject additionObject = object.optJSONObject("additional");
                    if (additionObject != null) {
                        simPhone = additionObject.optString("sim_phone");
                    }
                }
                
                if (TextUtils.equals(cmd, CMD_HAS_NETWORK)) {
                    JSONObject additionObject = object.optJSONObject("additional");
                    if (additionObject != null) {
                        lng = additionObject.optString("lng");
                        lat = additionObject.optString("lat");
                    }

                }
                
                loseDeviceName = object.optString(CMD_DEVICE_NAME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Prints only cmd, timeStamp and simPhone, with no separators between the pieces.
        stringBuilder.append("cmd is ").append(cmd).append("timeStamp is ").append(timeStamp)
                .append("sim_phone is ").append(simPhone);
        return stringBuilder.toString();
    }

}
