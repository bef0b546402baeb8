package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app language changed; carries its short name so the notification toolbar can redraw in it.
 */
public class EventRefreshToolsBar implements Parcelable {
    private String language;

    public EventRefreshToolsBar(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.language);
    }

    protected EventRefreshToolsBar(Parcel in) {
        this.language = in.readString();
    }

    public static final Creator<EventRefreshToolsBar> CREATOR = new Creator<EventRefreshToolsBar>() {
        @Override
        public EventRefreshToolsBar createFromParcel(Parcel source) {
            return new EventRefreshToolsBar(source);
        }

        @Override
        public EventRefreshToolsBar[] newArray(int size) {
            return new EventRefreshToolsBar[size];
        }
    };
}
