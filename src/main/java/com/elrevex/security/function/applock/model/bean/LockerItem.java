/*
 * Describes one app entry for the lock: its component, package, label and whether locking is
 * enabled. setComponent and setComponentFrom fill componentName and packageName together. getLabel
 * loads the label lazily from the ResolveInfo, and saveTo writes the flattened component into
 * ContentValues for storage. writeToParcel and the protected Parcel constructor carry all six
 * fields, and copy serves LockerGroup.copy.
 */
package com.elrevex.security.function.applock.model.bean;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;

/**
 * 跨应用(锁屏)中一个应用的数据bean
 */
public class LockerItem implements Parcelable {
    /**
     * 要显示的Lable名称
     */
    private String label;
    /**
     * 类名
     */
    public String className;
    /**
     * resolveInfo
     */
    private ResolveInfo resolveInfo;
    /**
     * 是否开启了锁屏
     */
    public boolean enabled = false;
    /**
     * 包名变量
     */
    public String packageName = null;
    /**
     * 组件名
     */
    public ComponentName componentName;

    public LockerItem() {
        super();
    }

    /**
     * Turns a component into the single-string form from ComponentName.flattenToString, which
     * saveTo stores as the componentname value.
     */
    public static String flattenName(final ComponentName pkg) {
        return pkg.flattenToString();
    }

    /**
     * Loads the label from the ResolveInfo through the application's PackageManager only when no
     * label is cached yet, then keeps it. With no ResolveInfo, it returns whatever label is
     * stored, empty or null.
     */
    public String getLabel() {
        if (TextUtils.isEmpty(label) && resolveInfo != null) {
            label = resolveInfo.loadLabel(SecurityApplication.getAppContext().getPackageManager())
                    .toString();
        }
        return label;
    }
    
    /**
     * Only the two table names checked here get a value, both under the componentname key. Any
     * other table leaves values unchanged.
     */
    public void saveTo(final ContentValues values, String table) {
        if ("applock_sense_item".equals(table)) {
            values.put("componentname",
                    LockerItem.flattenName(componentName));
        //保存xml数据的componentname
        } else if ("applock_locker".equals(table)) {
            values.put("componentname",
                    LockerItem.flattenName(componentName));
        }
    }

    public void setResolveInfo(final ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    /**
     * Keeps componentName and packageName in step; className is not touched here.
     */
    public void setComponent(final String packageName, final String classname) {
        componentName = new ComponentName(packageName, classname);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Takes the package and class from the activity behind the ResolveInfo, so activityInfo must
     * be set.
     */
    public void setComponentFrom(final ResolveInfo resolveInfo) {
        setComponent(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. packageName is written last.
     */
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.className);
        dest.writeParcelable(resolveInfo, 0);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeParcelable(componentName, 0);
        dest.writeString(this.packageName);
    }

    protected LockerItem(final Parcel in) {
        this.label = in.readString();
        this.className = in.readString();
        this.resolveInfo = in.readParcelable(ResolveInfo.class
                .getClassLoader());
        // enabled travels as a single byte, 1 for true and 0 for false.
        this.enabled = in.readByte() != 0;
        this.componentName = in.readParcelable(ComponentName.class
                .getClassLoader());
        this.packageName = in.readString();
    }

    public static final Parcelable.Creator<LockerItem> CREATOR = new Parcelable.Creator<LockerItem>() {
        @Override
        public LockerItem createFromParcel(final Parcel source) {
            return createItem(source);
        }

        @Override
        public LockerItem[] newArray(final int size) {
            return newItemArray(size);
        }

        public LockerItem createItem(final Parcel source) {
            return new LockerItem(source);
        }

        public LockerItem[] newItemArray(final int size) {
            return new LockerItem[size];
        }
    };
    
    
    /**
     * Copies field values, so the copy shares the same ResolveInfo and ComponentName objects with
     * this item.
     */
    protected LockerItem copy() {
        LockerItem item = new LockerItem();
        item.setResolveInfo(this.resolveInfo);
        item.label = this.label;
        item.className = this.className;
        item.enabled = this.enabled;
        item.componentName = this.componentName;
        return item;
    }
    
    @Override
    protected Object clone() {
     return copy();
    }

}
