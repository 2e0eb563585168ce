package com.elrevex.security.scan.permission.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app of the permission scan: label, package, number of sensitive permissions and whether it
 * was installed since the last scan. Passed to PermissionDetailActivity as the "key_group_app"
 * extra.
 */
public class AppBean implements Parcelable {
    public String label;
    public String packageName;
    public int permissionCount;
    public boolean isNew;

    public AppBean() {
    }

    protected AppBean(Parcel in) {
        label = in.readString();
        packageName = in.readString();
        permissionCount = in.readInt();
        isNew = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeInt(permissionCount);
        dest.writeByte((byte) (isNew ? 1 : 0));
    }

    public static final Creator<AppBean> CREATOR = new Creator<AppBean>() {
        @Override
        public AppBean createFromParcel(Parcel source) {
            return new AppBean(source);
        }

        @Override
        public AppBean[] newArray(int size) {
            return new AppBean[size];
        }
    };
}
