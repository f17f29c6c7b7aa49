/*
 * Parses a version-check JSON reply into five string fields that default to empty strings. The
 * reply is read as one of two shapes: an is_up_to_date value alone, or the details of a newer
 * version, namely version, caption, description and url.
 */
package com.renvozo.mobile.findmeitu.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionResult {
    private static final String LOG_TAG = "CheckVersionResult--->";
    private String isUpToDate = "";
    private String version = "";
    private String caption = "";
    private String description = "";
    private String url = "";
    
    public String getIsUpToDate() {
        return isUpToDate;
    }
    public void setIsUpToDate(String isUpToDate) {
        this.isUpToDate = isUpToDate;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getCaption() {
        return caption;
    }
    public void setCaption(String caption) {
        this.caption = caption;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * An empty or missing is_up_to_date selects the detail branch; any non-empty value is stored,
     * and the detail fields are left untouched. For example {"is_up_to_date":"1"} sets only
     * isUpToDate to "1". By contrast {"version":"2.0","url":"u"} sets version and url, sets
     * caption and description to "", and leaves isUpToDate as it was.
     */
    public void parserStatusResponce(String resp){
        try {
            JSONObject object = new JSONObject(resp);
            if (object != null) {
                String isUpToDate = object.optString("is_up_to_date");
                if(TextUtils.isEmpty(isUpToDate)){
                    String version = object.optString("version");
                    setVersion(version);
                    String caption = object.optString("caption");
                    setCaption(caption);
                    String description = object.optString("description");
                    setDescription(description);
                    String url = object.optString("url");
                    setUrl(url);
                }else{
                    setIsUpToDate(isUpToDate);
                }
            }
          }catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } 
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Each label is followed by its value with no separator, so a reply with is_up_to_date 1
        // prints as "isUpToDate1;version;caption;description;url.".
        sb.append("isUpToDate").append(isUpToDate).append(";");
        sb.append("version").append(version).append(";");
        sb.append("caption").append(caption).append(";");
        sb.append("description").append(description).append(";");
        sb.append("url").append(url).append(".");

        return sb.toString();
    }

}
