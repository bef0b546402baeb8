package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentedex.netmaster.beans.HubiiArticle;

import java.util.List;

/**
 * Answer to an EventHubiiRequest list request, matched to it by requestCode.
 */
public class EventHubiiListResponse implements Parcelable {
    public int requestCode;
    public boolean success;
    public List<HubiiArticle> articles;

    public EventHubiiListResponse(int requestCode, boolean success, List<HubiiArticle> articles) {
        this.requestCode = requestCode;
        this.success = success;
        this.articles = articles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.requestCode);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.articles);
    }

    protected EventHubiiListResponse(Parcel in) {
        this.requestCode = in.readInt();
        this.success = in.readByte() != 0;
        this.articles = in.createTypedArrayList(HubiiArticle.CREATOR);
    }

    public static final Creator<EventHubiiListResponse> CREATOR = new Creator<EventHubiiListResponse>() {
        @Override
        public EventHubiiListResponse createFromParcel(Parcel source) {
            return new EventHubiiListResponse(source);
        }

        @Override
        public EventHubiiListResponse[] newArray(int size) {
            return new EventHubiiListResponse[size];
        }
    };
}
