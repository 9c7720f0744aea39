package com.TelviLia.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SIP account as stored in the accounts table of DBAdapter. It travels between screens and
 * the service as the Intent extra "accbody", so it is Parcelable. A profile made with the default
 * constructor is a blank account (id -1) that DBAdapter.insertAccount gives a row id.
 */
public class SipProfile implements Parcelable {
	public long id = -1;
	public String display_name = "";
	public String wizard = null;
	public int transport = 0;
	public boolean active = true;
	public String acc_id = null;
	public String reg_uri = null;
	public String[] proxies = null;
	public String realm = null;
	public String username = null;
	public String scheme = null;
	public int datatype = 0;
	public String data = null;

	public SipProfile() {
	}

	private SipProfile(Parcel in) {
		id = in.readLong();
		display_name = in.readString();
		wizard = in.readString();
		transport = in.readInt();
		active = in.readInt() != 0;
		acc_id = in.readString();
		reg_uri = in.readString();
		proxies = in.createStringArray();
		realm = in.readString();
		username = in.readString();
		scheme = in.readString();
		datatype = in.readInt();
		data = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(display_name);
		dest.writeString(wizard);
		dest.writeInt(transport);
		dest.writeInt(active ? 1 : 0);
		dest.writeString(acc_id);
		dest.writeString(reg_uri);
		dest.writeStringArray(proxies);
		dest.writeString(realm);
		dest.writeString(username);
		dest.writeString(scheme);
		dest.writeInt(datatype);
		dest.writeString(data);
	}

	public static final Parcelable.Creator<SipProfile> CREATOR = new Parcelable.Creator<SipProfile>() {
		public SipProfile createFromParcel(Parcel in) {
			return new SipProfile(in);
		}

		public SipProfile[] newArray(int size) {
			return new SipProfile[size];
		}
	};
}
