/*
 * Carries a client's name and a Bundle of details across processes as a Parcelable. Equality
 * depends only on clientName, so two instances with no name are never equal, not even to
 * themselves. The Bundle is cloned on the way in and on the way out.
 */
package com.chinamobile.js.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户端实例<br>
 * 
 */
public class ClientInfo implements Parcelable {

	// 客户端名称，用于判断两个实例是否相同
	String clientName;
	private Bundle info;

	public ClientInfo(Bundle info) {
		if (info == null) {
			throw new NullPointerException();
		}
		this.info = (Bundle) info.clone();
	}

	public Bundle getInfo() {
		return (Bundle) info.clone();
	}

	@Override
	public boolean equals(Object o) {
		super.equals(o);
		if (clientName == null || !(o instanceof ClientInfo)) {
			return false;
		}
		ClientInfo info = (ClientInfo) o;
		if (info.clientName == null) {
			return false;
		}
		return clientName.equals(info.clientName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the name and then the Bundle, so this write order must
		// match it.
		dest.writeString(clientName);
		dest.writeBundle(info);
	}

	public static final Parcelable.Creator<ClientInfo> CREATOR = new Parcelable.Creator<ClientInfo>() {
		public ClientInfo createFromParcel(Parcel in) {
			return new ClientInfo(in);
		}

		public ClientInfo[] newArray(int size) {
			return new ClientInfo[size];
		}
	};

	private ClientInfo(Parcel in) {
		this.clientName = in.readString();
		info = in.readBundle();
	}

}
