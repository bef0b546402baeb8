package com.fentedex.netmaster.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news article of the news list and the news toast. The parcel holds the fields in declaration
 * order; writeToParcel and the Parcel constructor must keep the same order.
 */
public class HubiiArticle implements Parcelable {
    public String id;
    public String title;
    public String summary;
    public String imageUrl;
    public String source;
    /**
     * Publication time in milliseconds.
     */
    public long publishedTime;

    public HubiiArticle() {
    }

    protected HubiiArticle(Parcel in) {
        id = in.readString();
        title = in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        source = in.readString();
        publishedTime = in.readLong();
    }

    public static final Parcelable.Creator<HubiiArticle> CREATOR = new Parcelable.Creator<HubiiArticle>() {
        @Override
        public HubiiArticle createFromParcel(Parcel source) {
            return new HubiiArticle(source);
        }

        @Override
        public HubiiArticle[] newArray(int size) {
            return new HubiiArticle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(source);
        dest.writeLong(publishedTime);
    }
}
