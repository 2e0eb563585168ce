/*
 * Holds a named list of LockerItem entries and passes it between components as a Parcelable.
 * writeToParcel writes the name, then a count, then each item, and the private Parcel constructor
 * reads them back in that same order. CREATOR routes both createFromParcel variants to that
 * constructor. copy, and clone through it, builds a new group with a new list that holds a copy of
 * each item.
 */
package com.elrevex.security.function.applock.model.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨应用(锁屏)分组
 */
@SuppressLint("NewApi")
public class LockerGroup implements Parcelable,Cloneable {
    /**
     * 总数据
     */
    private List items;
    /**
     * 名字
     */
    private String name;

    /**
     * Starts with an empty list and a null name. The name is set only by the Parcel constructor
     * and by copy.
     */
    public LockerGroup() {
        super();
        items = new ArrayList<LockerItem>();
    }

    public List getItems() {
        return items;
    }

    public void addItem (LockerItem item) {
        items.add(item);
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // A null list is written as a count of zero, so it reads back as an empty list rather than
        // null.
        dest.writeString(this.name);
        if (items == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(items.size());
            for (LockerItem item : (List<LockerItem>) items) {
                dest.writeParcelable(item, flag);
            }
        }
    }
    
    public static final Creator<LockerGroup> CREATOR = new ClassLoaderCreator<LockerGroup>() {
        @Override
        public LockerGroup createFromParcel(Parcel source) {
            return readGroup(source);
        }

        @Override
        public LockerGroup createFromParcel(Parcel source, ClassLoader loader) {
            return readGroup(source, loader);
        }

        @Override
        public LockerGroup[] newArray(int size) {
            return newGroupArray(size);
        }

        public LockerGroup readGroup(Parcel source) {
            return new LockerGroup(source, LockerItem.class.getClassLoader());
        }

        public LockerGroup readGroup(Parcel source, ClassLoader loader) {
            return new LockerGroup(source, loader);
        }

        public LockerGroup[] newGroupArray(int size) {
            return new LockerGroup[size];
        }
    };

    /**
     * Always creates a fresh list, and a count of zero or less adds nothing to it.
     */
    private LockerGroup(Parcel in, ClassLoader loader) {
        this.name = in.readString();
        items = new ArrayList();
        final int N = in.readInt();
        if (N > 0) {
            for (int i = 0; i < N; i++) {
                // Uses the caller's loader, or LockerItem's own loader from the one-argument
                // createFromParcel, to resolve the LockerItem class.
                LockerItem item = (LockerItem) in.readParcelable(loader);
                items.add(item);
            }
        }

    }
    
    /**
     * Each item is copied through LockerItem.copy. If this list is null, the result keeps the
     * empty list that the no-argument constructor made.
     */
    public LockerGroup copy() {
        LockerGroup groupItem = new LockerGroup();
        groupItem.name = this.name;
        if (this.items != null) {
            List item = new ArrayList();
            for (LockerItem Item : (List<LockerItem>) items) {
                item.add(Item.copy());
            }
            groupItem.items = item;
        }
        return groupItem;
            
    }

    @Override
    public Object clone() {
        return copy();
    }

}
