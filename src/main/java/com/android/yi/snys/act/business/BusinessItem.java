/*
 * A business record that can travel in an Intent or Bundle as a Parcelable. writeToParcel and
 * CREATOR move its nine string fields in the same fixed order. The actions list is not written to
 * the parcel, so a copy read back from a parcel has null actions.
 */
package com.android.yi.snys.act.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BusinessItem implements Parcelable {
	String businessId;
	String businessName;
	String businessLogo;
	String businessIntro;
	String businessAddr;
	String businessPhone;
	String businessContact;
	String businessQQ;
	String follow;
	/**
	 * This list is filled only through setActions, and it does not survive parcelling.
	 */
	ArrayList<BusinessActionItem> actions;
	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public String getBusinessLogo() {
		return businessLogo;
	}
	public void setBusinessLogo(String businessLogo) {
		this.businessLogo = businessLogo;
	}
	public String getBusinessIntro() {
		return businessIntro;
	}
	public void setBusinessIntro(String businessIntro) {
		this.businessIntro = businessIntro;
	}
	public String getBusinessAddr() {
		return businessAddr;
	}
	public void setBusinessAddr(String businessAddr) {
		this.businessAddr = businessAddr;
	}
	public String getBusinessPhone() {
		return businessPhone;
	}
	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}
	public String getBusinessContact() {
		return businessContact;
	}
	public void setBusinessContact(String businessContact) {
		this.businessContact = businessContact;
	}
	public String getBusinessQQ() {
		return businessQQ;
	}
	public void setBusinessQQ(String businessQQ) {
		this.businessQQ = businessQQ;
	}
	public String getFollow() {
		return follow;
	}
	public void setFollow(String follow) {
		this.follow = follow;
	}
	public ArrayList<BusinessActionItem> getActions() {
		return actions;
	}
	public void setActions(ArrayList<BusinessActionItem> actions) {
		this.actions = actions;
	}

	@Override
	public int describeContents() {
		// No file descriptors are among the parcelled contents, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The writes must stay in the same order as the reads in createFromParcel. A new field has
		// to go in at the same position in both methods, or every later field is read shifted.
		dest.writeString(businessId);
		dest.writeString(businessName);
		dest.writeString(businessLogo);
		dest.writeString(businessIntro);
		dest.writeString(businessAddr);
		dest.writeString(businessPhone);
		dest.writeString(businessContact);
		dest.writeString(businessQQ);
		dest.writeString(follow);
	}

	public static final Parcelable.Creator<BusinessItem> CREATOR = new Parcelable.Creator<BusinessItem>() {
		@Override
		public BusinessItem createFromParcel(Parcel source) {
			// Fields are read back in write order. A field written as null comes back as null.
			BusinessItem item = new BusinessItem();
			item.businessId = source.readString();
			item.businessName = source.readString();
			item.businessLogo = source.readString();
			item.businessIntro = source.readString();
			item.businessAddr = source.readString();
			item.businessPhone = source.readString();
			item.businessContact = source.readString();
			item.businessQQ = source.readString();
			item.follow = source.readString();
			return item;
		}

		@Override
		public BusinessItem[] newArray(int size) {
			// The returned array has the requested size, with every element null.
			return new BusinessItem[size];
		}
	};
}
