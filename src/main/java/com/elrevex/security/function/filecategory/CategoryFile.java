/*
 * Holds one file's name, parent folder, path, size, last-modified time, selection flag and
 * FileType, and lets it travel between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order, and CREATOR links the two
 * for the framework.
 */
package com.elrevex.security.function.filecategory;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrevex.security.function.clean.file.FileType;

public class CategoryFile implements Parcelable {

	public String mName;
	public long mSize;
	public String mParent;
	public String mPath;
	public boolean selected;
	public long mLastModifyTime;
	public FileType mType;

	public CategoryFile() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. The type is restored by
	 * ordinal, so the FileType constants must be in the same order on both sides.
	 */
	private CategoryFile(Parcel in) {
		mName = in.readString();
		mParent = in.readString();
		mPath = in.readString();
		mSize = in.readLong();
		mLastModifyTime = in.readLong();
		selected = in.readByte() == 1;
		mType = FileType.values()[in.readInt()];
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		 out.writeString(mName);
		 out.writeString(mParent);
		 out.writeString(mPath);
		 out.writeLong(mSize);
		 out.writeLong(mLastModifyTime);

		 // The boolean is sent as one byte: 1 when selected and 0 otherwise, which matches the ==
		 // 1 check on reading.
		 byte selectedByte = 0;
		 if (selected) {
			 selectedByte = 1;
		 }
		 out.writeByte(selectedByte);
		 // mType must not be null here, because ordinal() is called on it.
		 out.writeInt(mType.ordinal());
	}

	/**
	 * createFromParcel and newArray hand off to the typed helpers, so unparcelling always builds
	 * objects through the private constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public CategoryFile parcelToCategoryFile(Parcel in) {
			return new CategoryFile(in);
		}

		public CategoryFile[] newCategoryFileArray(int size) {
			return new CategoryFile[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return parcelToCategoryFile(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newCategoryFileArray(size);
		}

	};

	@Override
	public String toString() {
		return "CategoryFile [mType=" + mType + ", mName=" + mName + ", mParent=" + mParent + ", mPath=" + mPath + ", mSize=" + mSize
				+ ", mLastModifyTime=" + mLastModifyTime + "]";
	}

}
