/*
 * Carries one domain name and its IP strings between processes as a Parcelable, and renders them
 * as JSON text in toString. The Parcel constructor must read the fields in the same order
 * writeToParcel writes them: domain first, then the list.
 */
package com.anchorfree.hydrasdk.vpnservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HydraConnectionInfo implements Parcelable {

	private final String domain;
	/**
	 * Both constructors copy elements into this list instead of keeping the caller's list, so
	 * later changes to that list are not seen here.
	 */
	private final List<String> ips = new ArrayList<>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(domain);
		dest.writeStringList(ips);
	}

	protected HydraConnectionInfo(Parcel in) {
		domain = in.readString();
		ips.addAll(in.createStringArrayList());
	}

	public HydraConnectionInfo(String domain, List<String> ips) {
		this.domain = domain;
		// A null ips argument makes addAll throw NullPointerException.
		this.ips.addAll(ips);
	}

	public static final Creator<HydraConnectionInfo> CREATOR = new Creator<HydraConnectionInfo>() {
		@Override
		public HydraConnectionInfo createFromParcel(Parcel in) {
			return new HydraConnectionInfo(in);
		}

		@Override
		public HydraConnectionInfo[] newArray(int size) {
			return new HydraConnectionInfo[size];
		}
	};

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		JSONArray ipsArray = new JSONArray();
		String valueStr = "{}";
		try {
			jsonObject.put("domain", domain);

			for(String ip : ips) {
				ipsArray.put(ip);
			}
			jsonObject.put("ips", ipsArray);
			valueStr = jsonObject.toString();
		} catch (JSONException ignored) {
		}
		return valueStr;
	}
}
