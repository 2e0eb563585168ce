/*
 * Holds one scan finding for an app and converts it to and from two forms: a Parcel for passing
 * between Android components, and a JSON string. The parcel form carries category, packageName,
 * appName, summary, virusName and scanTime in a fixed order. The JSON form carries only name,
 * app_name, package_name and summary. Fields outside a form (the threat fields, scanMode, and
 * checked) do not survive a round trip through it.
 */
package com.elrevex.security.scan.result.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ScanResult;

public class VirusBean extends ScanResult implements Parcelable {
    public int scanMode;
    public int category;
    public String packageName;
    public String appName;
    public String[] summary;
    public String virusName;

    public String threatId;
    public String threatDescription;
    public String threatSummaryText;
    public int threatLevel;
    public int threatCount;

    public long scanTime;
    public boolean checked;

    public VirusBean() {
        // type is inherited from ScanResult; the no-arg constructor sets it to 0, while the parcel
        // constructor does not assign it.
        type = 0;
    }

    protected VirusBean(Parcel in) {
        // Reads must follow writeToParcel's order exactly (int, string, string, string array,
        // string, long), or every later field would be read from the wrong slot.
        category = in.readInt();
        packageName = in.readString();
        appName = in.readString();
        summary = in.createStringArray();
        virusName = in.readString();
        scanTime = in.readLong();
        // checked is not written to the parcel, so a received bean always starts unchecked.
        checked = false;
    }

    public static final Creator<VirusBean> CREATOR = new Creator<VirusBean>() {
        @Override
        public VirusBean createFromParcel(Parcel in) {
            return new VirusBean(in);
        }

        @Override
        public VirusBean[] newArray(int size) {
            return new VirusBean[size];
        }
    };

    /**
     * Returns null only when parsing throws a JSONException. Missing string keys become empty
     * strings through optString, and a missing or empty summary array leaves summary null. For
     * example, {"name":"X"} yields virusName "X", appName "", packageName "" and summary null.
     */
    public static VirusBean fromJson(String jsonString) {
        VirusBean virusBean = null;
        try {
            JSONObject object = new JSONObject(jsonString);
            virusBean = new VirusBean();
            virusBean.virusName = object.optString("name");
            virusBean.appName = object.optString("app_name");
            virusBean.packageName = object.optString("package_name");
            JSONArray array = object.optJSONArray("summary");
            if (array != null && array.length() > 0) {
                virusBean.summary = new String[array.length()];
                for (int i = 0; i < virusBean.summary.length; i++) {
                    String value = array.optString(i);
                    virusBean.summary[i] = value;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            virusBean = null;
        }
        return virusBean;
    }

    /**
     * A null string field is dropped by JSONObject.put, so fromJson reads it back as an empty
     * string. A null summary omits the key entirely.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", virusName);
            object.put("app_name", appName);
            object.put("package_name", packageName);
            if (summary != null) {
                JSONArray array = new JSONArray();
                for (String value : summary) {
                    array.put(value);
                }
                object.put("summary", array);
            }
        } catch (JSONException e) {
            // On a JSONException, whatever was put before the failure is still returned.
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the protected Parcel constructor field for field.
        dest.writeInt(category);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeStringArray(summary);
        dest.writeString(virusName);
        dest.writeLong(scanTime);
    }
}
