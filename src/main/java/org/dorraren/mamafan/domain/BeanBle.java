/*
 * Holds a scanned device's name and address and carries them between components as a Parcelable.
 */
package org.dorraren.mamafan.domain;

import android.os.Parcel;
import android.os.Parcelable;

/** 扫描到的蓝牙设备：名称和地址 */
public class BeanBle implements Parcelable {
	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so a device with no name keeps a null name after the round
		// trip.
		dest.writeString(name);
		dest.writeString(address);
	}

	public static final Creator<BeanBle> CREATOR = new Creator<BeanBle>() {
		@Override
		public BeanBle createFromParcel(Parcel source) {
			BeanBle bean = new BeanBle();
			// Reads in the order writeToParcel writes, name then address; changing the order on
			// one side only would swap the two values.
			bean.name = source.readString();
			bean.address = source.readString();
			return bean;
		}

		@Override
		public BeanBle[] newArray(int size) {
			return new BeanBle[size];
		}
	};
}
