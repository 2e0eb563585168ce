/*
 * Holds one app's package name, display label and enabled flag, and carries them across Parcel
 * boundaries. writeToParcel and the Parcel constructor must handle the same three fields in the
 * same order, and CREATOR rebuilds instances through that constructor.
 */
package com.elrevex.security.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationAppBean implements Parcelable {
    public String packageName;
    public String appLabel;
    public boolean enabled;

    public NotificationAppBean() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them: two strings, then one byte. Any nonzero
     * byte means enabled.
     */
    protected NotificationAppBean(Parcel in) {
        packageName = in.readString();
        appLabel = in.readString();
        enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // For example, an enabled bean for package "a.b" labelled "Mail" prints "a.b:Mail true".
        return packageName + ":" + appLabel + " " + enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appLabel);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator CREATOR = new Creator() {
        public NotificationAppBean parseParcel(Parcel in) {
            return new NotificationAppBean(in);
        }

        public NotificationAppBean[] createArray(int size) {
            return new NotificationAppBean[size];
        }


        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };
}
