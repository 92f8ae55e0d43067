/*
 * Holds one card's record as public string fields plus two integer type codes, and carries it
 * between Android components as a Parcelable. The writer and the CREATOR reader share one fixed
 * positional layout, so both must change together with the full constructor. getCardType sets
 * cardType from a marker substring using the CREDIT, DEBINT and ECASH codes.
 */
package com.seltarix.icm.icmlib.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInfo implements Parcelable {
	/**
	 * Reads in exactly the order writeToParcel writes: seven strings, an int, twelve strings, an
	 * int, a string. Java evaluates arguments left to right, so each read lands in the matching
	 * constructor slot; the first int fills iCardType and the second fills cardType.
	 */
	public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
		public CardInfo createFromParcel(Parcel parcel) {
			return new CardInfo(parcel.readString(),parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readInt(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readInt(), parcel.readString());
		}

		public CardInfo[] newArray(int size) {
			return new CardInfo[size];
		}
	};
	/**
	 * Strings default to empty, so a no-arg instance holds no null text.
	 */
	public String accNo = "";
	public String accSeqNo = "";
	public String fivefive = "";
	public String curFlag = "";
	public String amount = "";
	public String contractNo = "";
	public String personID = "";
	public int iCardType = 0;
	public String twotrack = "";
	public String cardvilddate = "";
	public String SEID = "";
	public String APID = "";
	public String ewalletbalance = "";
	public String primarybalance = "";
	public String storageMedium = "";
	public String rechargeLimit = "";
	public String cvn2 = "";
	public String atr = "";
	public String branchId = "";
	public String twotwo = "";
	public String DF31 = "";
	public String type = "";
	public static final int CREDIT = 0;
	public static final int DEBINT = 1;
	public static final int ECASH = 6;
	/**
	 * Defaults to 0, which equals CREDIT, so a no-arg record reads as CREDIT until getCardType
	 * sets it.
	 */
	public int cardType;

	public CardInfo(String accNo_, String accSeqNo_, String fivefive_,
			String curFlag_, String amount_, String contractNo_,
			String personID_, int iCardType_, String twotrack_,
			String cardvilddate_, String SEID_, String APID_,
			String EWalletbalance_, String primarybalance_,
			String storageMedium_, String rechargeLimit_, String cvn2_,
			String atr_, String branchId_, String twotwo_, int cardTypr_,
			String DF31_) {
		accNo = accNo_;
		accSeqNo = accSeqNo_;
		fivefive = fivefive_;
		curFlag = curFlag_;
		amount = amount_;
		contractNo = contractNo_;
		personID = personID_;
		iCardType = iCardType_;
		twotrack = twotrack_;
		cardvilddate = cardvilddate_;
		SEID = SEID_;
		APID = APID_;
		ewalletbalance = EWalletbalance_;
		primarybalance = primarybalance_;
		storageMedium = storageMedium_;
		rechargeLimit = rechargeLimit_;
		cvn2 = cvn2_;
		atr = atr_;
		branchId = branchId_;
		twotwo = twotwo_;
		cardType = cardTypr_;
		DF31 = DF31_;
	}

	public CardInfo() {
	}

	/**
	 * No file descriptors are flattened, so there are no content flags.
	 */
	public int describeContents() {
		return 0;
	}

	public String toString() {
		return "SDCardInfo:accNo=" + this.accNo + ",accSeqNo="
				+ this.accSeqNo + ",fivefive=" + this.fivefive + ",curFlag="
				+ this.curFlag + ",amount=" + this.amount + ",contractNo="
				+ this.contractNo + ",personID=" + this.personID
				+ ",iCardType=" + this.iCardType + ",twotrack=" + this.twotrack
				+ ",cardvilddate=" + this.cardvilddate + ",SEID="
				+ this.SEID + ",APID=" + this.APID + ",ewalletbalance="
				+ this.ewalletbalance + ",primarybalance=" + this.primarybalance
				+ ",rechargeLimit=" + this.rechargeLimit + ",cvn2=" + this.cvn2
				+ ",atr=" + this.atr + "branchiId=" + this.branchId
				+ "cardType=" + this.cardType + "DF31" + this.DF31;
	}

	/**
	 * Changing the order or adding a field here needs the same change in CREATOR and the
	 * constructor, or reads shift and values land in the wrong fields.
	 */
	public void writeToParcel(Parcel parcel, int falg) {
		parcel.writeString(this.accNo);
		parcel.writeString(this.accSeqNo);
		parcel.writeString(this.fivefive);
		parcel.writeString(this.curFlag);
		parcel.writeString(this.amount);
		parcel.writeString(this.contractNo);
		parcel.writeString(this.personID);
		parcel.writeInt(this.iCardType);
		parcel.writeString(this.twotrack);
		parcel.writeString(this.cardvilddate);
		parcel.writeString(this.SEID);
		parcel.writeString(this.APID);
		parcel.writeString(this.ewalletbalance);
		parcel.writeString(this.primarybalance);
		parcel.writeString(this.storageMedium);
		parcel.writeString(this.rechargeLimit);
		parcel.writeString(this.cvn2);
		parcel.writeString(this.atr);
		parcel.writeString(this.branchId);
		parcel.writeString(this.twotwo);
		parcel.writeInt(this.cardType);
		parcel.writeString(this.DF31);
	}

	/**
	 * Checks markers in order, so a string holding both "010101" and "010102" yields DEBINT; with
	 * no match cardType is left as it was. A null strTemp throws NullPointerException.
	 */
	public static void getCardType(String strTemp, CardInfo cardInfo) {
		if (strTemp.contains("010101")) {
			cardInfo.cardType = DEBINT;
		} else if (strTemp.contains("010102")) {
			cardInfo.cardType = CREDIT;
		} else if (strTemp.contains("010106")) {
			cardInfo.cardType = ECASH;
		} else {
			return;
		}
		return;
	}
}
