package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request for the news article list of a country and language. The answer, an
 * EventHubiiListResponse, carries the same requestCode.
 */
public class EventHubiiRequest implements Parcelable {
    public String country;
    public String language;
    public int requestCode;

    private EventHubiiRequest(String country, String language, int requestCode) {
        this.country = country;
        this.language = language;
        this.requestCode = requestCode;
    }

    public static EventHubiiRequest createListRequest(String country, String language, int requestCode) {
        return new EventHubiiRequest(country, language, requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.language);
        dest.writeInt(this.requestCode);
    }

    protected EventHubiiRequest(Parcel in) {
        this.country = in.readString();
        this.language = in.readString();
        this.requestCode = in.readInt();
    }

    public static final Creator<EventHubiiRequest> CREATOR = new Creator<EventHubiiRequest>() {
        @Override
        public EventHubiiRequest createFromParcel(Parcel source) {
            return new EventHubiiRequest(source);
        }

        @Override
        public EventHubiiRequest[] newArray(int size) {
            return new EventHubiiRequest[size];
        }
    };
}
