/*
 * Holds the guard-state answer parsed from a JSON string: parserStatusResponce fills three string
 * fields that start as empty strings, and toString joins them. A caller builds an instance, parses
 * once, then reads the values through the getters.
 */
package com.renvozo.mobile.findmeitu.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGuardStateResult {
    private static final String LOG_TAG = "LosePhoneGuardStateResult--->";
    private String isExistMasterDevice = "";
    private String currentDeviceIsMaster = "";
    /**
     * Filled from the JSON key master_device_name, not from a key that matches this field's name.
     */
    private String losePhoneType = "";
    
    public String getIsExistMasterDevice() {
        return isExistMasterDevice;
    }

    public void setIsExistMasterDevice(String isExistMasterDevice) {
        this.isExistMasterDevice = isExistMasterDevice;
    }

    public String getCurrentDeviceIsMaster() {
        return currentDeviceIsMaster;
    }

    public void setCurrentDeviceIsMaster(String currentDeviceIsMaster) {
        this.currentDeviceIsMaster = currentDeviceIsMaster;
    }

    public String getLosePhoneType() {
        return losePhoneType;
    }

    public void setLosePhoneType(String losePhoneType) {
        this.losePhoneType = losePhoneType;
    }

    /**
     * optString gives an empty string for a missing key, so a parsed object with none of the keys
     * sets all three fields to "". Malformed text throws JSONException before any setter runs,
     * leaving the fields as they were.
     */
    public void parserStatusResponce(String resp) {
        try {
            JSONObject object = new JSONObject(resp);
            if (object != null) {
                String isExistMasterDevice = object.optString("is_exist_master_device");
                setIsExistMasterDevice(isExistMasterDevice);
                String currentDeviceIsMaster = object.optString("current_device_is_master");
                setCurrentDeviceIsMaster(currentDeviceIsMaster);
                String losePhoneType = object.optString("master_device_name");
                setLosePhoneType(losePhoneType);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        // The order is device type, master-exists flag, then current-is-master flag; for example
        // X, 1 and 0 give "X;1;0.".
        StringBuilder sb = new StringBuilder();

        sb.append(losePhoneType).append(";");
        sb.append(isExistMasterDevice).append(";");
        sb.append(currentDeviceIsMaster).append(".");

        return sb.toString();
    }

}
