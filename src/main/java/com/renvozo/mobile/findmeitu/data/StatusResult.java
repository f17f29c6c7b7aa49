/*
 * Turns a device-status JSON reply into flat string fields. Most top-level keys hold an object
 * with a status_msg text. For network, lock and alarm that object also has a status_id code, which
 * is split into a message field and a StateCode field. A position object carries current and last
 * coordinates plus one timestamp. The master-device flags and current_time are plain top-level
 * strings, and the two constants give the flag values returned by getIsExistMasterDevice.
 */
package com.renvozo.mobile.findmeitu.data;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResult {
    private static final String LOG_TAG = "StatusResult--->";
    /**
     * Each field starts as null and keeps that value until a parse finds the matching section.
     */
    private String device_name;
    private String network;
    private String sim_phone;
    private String position_current_lng;
    private String position_current_lat;
    private String position_last_lng;
    private String position_last_lat;
    private String position_last_time;
    private String lock;
    private String cleanup;
    private String alarm;
    private String current_time;

    /**
     * The expected values of is_exist_master_device, both held as strings.
     */
    public static final String IS_EXIST_MASTER_DEVICE = "1";
    public static final String IS_NOT_EXIST_MASTER_DEVICE = "0";
    private String is_exist_master_device; //是否存在主设备(丢失设备)
    private String current_device_is_master;//当前设备是否主控设备(丢失设备)
    /**
     * The three StateCode fields keep status_id, while the matching message fields keep
     * status_msg.
     */
    private String networkStateCode;
    private String lockStateCode;
    private String alarmStateCode;

    public String getDeviceName() {
        return device_name;
    }

    public String getNetwork() {
        return network;
    }

    public String getLockStateCode() {
        return lockStateCode;
    }

    public String getAlarmStateCode() {
        return alarmStateCode;
    }

    public String getNetworkStateCode() {
        return networkStateCode;
    }

    public String getSimPhone() {
        return sim_phone;
    }

    public String getPositionCurrentLng() {
        return position_current_lng;
    }

    public String getPositionCurrentLat() {
        return position_current_lat;
    }

    public String getPositionLastLng() {
        return position_last_lng;
    }

    public String getPositionLastLat() {
        return position_last_lat;
    }

    public String getPositionLastTime() {
        return position_last_time;
    }

    public String getLock() {
        return lock;
    }

    public String getCleanup() {
        return cleanup;
    }

    public String getAlarm() {
        return alarm;
    }

    public String getCurrentTime() {
        return current_time;
    }

    public String getIsExistMasterDevice() {
        return is_exist_master_device;
    }

    public String getCurrentDeviceIsMaster() {
        return current_device_is_master;
    }

    /**
     * Each nested key is read with optJSONObject, which returns null both when the key is missing
     * and when its value is not a JSON object. Such sections are skipped, and their fields keep
     * earlier values. current_time and the two master flags are always overwritten, with "" when
     * absent. Malformed text throws JSONException from the constructor, before any field changes.
     */
    public void parserStatusResponce(String resp) {
        try {
            JSONObject object = new JSONObject(resp);
            if (object != null) {
                JSONObject device_name = object.optJSONObject("device_name");
                JSONObject network = object.optJSONObject("network");
                JSONObject sim_phone = object.optJSONObject("sim_phone");
                JSONObject position = object.optJSONObject("position");
                JSONObject current = null;
                JSONObject last = null;

                // current and last sit inside position, so both stay null when position is absent.
                if (position != null) {
                    current = position.optJSONObject("current");
                    last = position.optJSONObject("last");
                }
                JSONObject lock = object.optJSONObject("lock");
                JSONObject cleanup = object.optJSONObject("cleanup");
                JSONObject alarm = object.optJSONObject("alarm");

                // For example {"network":{"status_msg":"online","status_id":"1"}} gives
                // getNetwork() "online" and getNetworkStateCode() "1".
                if (network != null) {
                    this.network = network.optString("status_msg");
                    networkStateCode = network.optString("status_id");
                }

                if (device_name != null) {
                    this.device_name = device_name.optString("status_msg");

                }

                if (sim_phone != null) {
                    this.sim_phone = sim_phone.optString("status_msg");
                }

                if (lock != null) {
                    this.lock = lock.optString("status_msg");
                    lockStateCode = lock.optString("status_id");
                }

                // cleanup carries a message only; no status code is kept for it.
                if (cleanup != null) {
                    this.cleanup = cleanup.optString("status_msg");
                }

                if (alarm != null) {
                    this.alarm = alarm.optString("status_msg");
                    alarmStateCode = alarm.optString("status_id");

                }

                if (current != null) {
                    position_current_lng = current.optString("lng");
                    position_current_lat = current.optString("lat");
                }

                if (last != null) {
                    position_last_lng = last.optString("lng");
                    position_last_lat = last.optString("lat");
                }

                // The timestamp sits on position itself, not inside last, yet it is stored as the
                // last-position time.
                if (position != null) {
                    position_last_time = position.optString("timestamp");
                }

                current_time = object.optString("current_time");

                is_exist_master_device = object.optString("is_exist_master_device");
                current_device_is_master = object.optString("current_device_is_master");

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        // Prints every message and position field, but none of the three StateCode fields.
        StringBuilder sb = new StringBuilder();

        sb.append("device_name = ").append(device_name).append(";");
        sb.append("network = ").append(network).append(";");
        sb.append("sim_phone = ").append(sim_phone).append(";");
        sb.append("position_current_lng = ").append(position_current_lng).append(";");
        sb.append("position_current_lat = ").append(position_current_lat).append(";");
        sb.append("position_last_lng = ").append(position_last_lng).append(";");
        sb.append("position_last_lat = ").append(position_last_lat).append(";");
        sb.append("position_last_time = ").append(position_last_time).append(";");
        sb.append("lock = ").append(lock).append(";");
        sb.append("cleanup = ").append(cleanup).append(";");
        sb.append("alarm = ").append(alarm).append(";");
        sb.append("current_time = ").append(current_time).append(";");
        sb.append("current_device_is_master = ").append(current_device_is_master).append(";");
        sb.append("is_exist_master_device = ").append(is_exist_master_device).append(".");

        return sb.toString();
    }

}
