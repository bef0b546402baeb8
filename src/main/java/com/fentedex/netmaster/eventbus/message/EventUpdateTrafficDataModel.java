/*
 * Event message carrying one flag that says whether the traffic data update has finished.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventUpdateTrafficDataModel implements Parcelable {

	// Whether the traffic data update has finished
	private boolean finishUpdateData;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean is stored as byte 1 or 0, and the Parcel constructor treats any nonzero byte
		// as true.
		dest.writeByte(finishUpdateData ? (byte) 1 : (byte) 0);
	}

	protected EventUpdateTrafficDataModel(Parcel in) {
		this.finishUpdateData = in.readByte() != 0;
	}

	public static final Creator<EventUpdateTrafficDataModel> CREATOR = new Creator<EventUpdateTrafficDataModel>() {
		@Override
		public EventUpdateTrafficDataModel createFromParcel(Parcel source) {
			return new EventUpdateTrafficDataModel(source);
		}

		@Override
		public EventUpdateTrafficDataModel[] newArray(int size) {
			return new EventUpdateTrafficDataModel[size];
		}
	};

	public boolean isFinishUpdateData() {
		return finishUpdateData;
	}

	public EventUpdateTrafficDataModel(boolean finishUpdateData) {
		this.finishUpdateData = finishUpdateData;
	}

}
