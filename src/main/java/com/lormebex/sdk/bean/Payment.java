/*
 * Represents one payment option as an Android Parcelable, where the integer paymentType selects
 * its drawable, its title and its handler class. getItemResId and getTitle turn the type into
 * resource names through switch statements and resolve them with ResourceLookup. getHandlerClass
 * and isSupported consult a static SparseArray keyed by type. Options link to further options
 * through nextPayment and fallbackPayment, which the parcel code writes and reads recursively, so
 * both directions must keep the same field order.
 */
package com.lormebex.sdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.ResourceLookup;

public class Payment implements Parcelable {
	/**
	 * Type codes compared against paymentType in the switches below; the small values 1 to 4 and
	 * the seven-digit codes are handled the same way.
	 */
	public static final int TYPE_12CALL = 1;

	public static final int TYPE_TM = 2;

    /** MOL */
    public static final int TYPE_MOL = 3;


    /** Zest */
    public static final int TYPE_ZEST = 4;

    /** MyCard */
    public static final int MYCARD = 1004001;

    /** MyCard Member */
    public static final int MYCARD_MEMBER = 1004002;

    /** MyCard Billing */
    public static final int MYCARD_BILLING = 1004003;

    /** MOL Global */
    public static final int MOL_GLOBAL = 1005002;

    /** MOL Wallet */
    public static final int MOL_WALLET = 1005001;

    /** PAYPAL **/
    public static final int PAYPAL = 1002000;

    /** Google Play **/
    public static final int GOOGLE_PLAY = 1003000;

    /** Rixty **/
    public static final int RIXTY = 1005003;

    public static final int NGAN = 1005005;

    public static final int EASY2PAY_TH = 1006000;
    public static final int EASY2PAY_MY = 1007000;
    public static final int INDOMOG_VOUCHER = 1008001;
    public static final int INDOMOG_ACCOUNT = 1008002;
    public static final int YANDEX = 1009001;
    public static final int YANDEX_VARIANT_2 = 1009002;
    public static final int YANDEX_VARIANT_3 = 1009003;
    public static final int VNPT_VNP = 1010001;
    public static final int VNPT_VMS = 1010002;
    public static final int VNPT_FPT = 1010003;
    public static final int VNPT_VTT = 1010004;
    public static final int VNPT_MGC = 1010005;
    public static final int VNPT_ONC = 1010006;
    public static final int BOA = 1018000;
    public static final int CODA = 1020000;
    public static final int GLOBE = 1019000;
    public static final int CHERRY = 1021000;
    public static final int UPAY = 1022000;

    /**
     * The BLUEPAY codes have no case in getItemResId or getTitle, so they yield 0 and an empty
     * title.
     */
    public static final int BLUEPAY_SMS=1024001;
    public static final int BLUEPAY_12CALL=1024002;
    public static final int BLUEPAY_TRUEMONEY=1024003;
    public static final int BLUEPAY_BANK=1024004;

    // 渠道类型.
	public int paymentType;

	public String productId;
	public String currency;
	public String country;
	public String description;
    public String region;
    /**
     * Each of these may be null; when set it is a full Payment, so options form a chain that is
     * parcelled in full.
     */
    public Payment nextPayment;
    public Payment fallbackPayment;

    // Handler class per payment type
    private static SparseArray handlerClasses = new SparseArray();

	/**
	 * Returns the Class registered under this paymentType, or null when none is registered,
	 * because SparseArray.get returns null for a missing key.
	 */
	public Class getHandlerClass() {
		return (Class) handlerClasses.get(this.paymentType);
	}

    /**
     * Chooses a drawable name by type and resolves it; types with no case, such as MYCARD_MEMBER,
     * MOL_WALLET, INDOMOG_ACCOUNT or the Yandex variants, return 0 before ResourceLookup is
     * called.
     */
    public int getItemResId(Context context) {
        String key = "";
        switch (this.paymentType) {
            case TYPE_12CALL:
                key = "item_12call";
                break;
            case TYPE_TM:
                key = "item_tm";
                break;
            case TYPE_MOL:
                key = "item_mol";
                break;
            case TYPE_ZEST:
                key = "item_zest";
                break;
            case MYCARD:
                key = "item_mycard";
                break;
            case PAYPAL:
                key = "item_paypal";
                break;
            case MOL_GLOBAL:
                key = "item_mol_global";
                break;
            case GOOGLE_PLAY:
                key = "item_gp";
                break;
            case RIXTY:
                key = "item_rixty";
                break;
            case NGAN:
                key = "item_ngan";
                break;
            case EASY2PAY_TH:
                key = "item_ep_th";
                break;
            case EASY2PAY_MY:
                key = "item_ep_my";
                break;
            case INDOMOG_VOUCHER:
                key = "item_indomog";
                break;
            case YANDEX:
                key = "item_yandex";
                break;
            case VNPT_VNP:
                key = "item_vnp";
                break;
            case VNPT_VMS:
                key = "item_vms";
                break;
            case VNPT_FPT:
                key = "item_fpt";
                break;
            case VNPT_VTT:
                key = "item_vtt";
                break;
            case VNPT_MGC:
                key = "item_mgc";
                break;
            case VNPT_ONC:
                key = "item_onc";
                break;
            case BOA:
                key = "item_boa";
                break;
            // GLOBE has its own drawable here even though getTitle gives it the CODA title.
            case GLOBE:
                key = "item_globe";
                break;
            case CODA:
                key = "item_coda";
                break;
            case CHERRY:
                key = "item_cherry";
                break;
            case UPAY:
                key = "item_upay";
                break;
            default:
                return 0;
        }

        return ResourceLookup.getDrawable(context, key);
    }

    /**
     * Same pattern as getItemResId but for a string, and unmatched types return an empty string
     * without a lookup. Several types share a key: TYPE_MOL and MOL_GLOBAL both resolve title_mol,
     * and EASY2PAY_TH and EASY2PAY_MY both resolve title_easy2pay.
     */
    public String getTitle(Context context) {
        String key = "";
        switch (this.paymentType) {
            case TYPE_12CALL:
                key = "title_12call";
                break;
            case TYPE_TM:
                key = "title_tm";
                break;
            case TYPE_MOL:
                key = "title_mol";
                break;
            case TYPE_ZEST:
                key = "title_zest";
                break;
            case MYCARD:
                key = "title_mycard";
                break;
            case MYCARD_MEMBER:
                key = "title_mycard_member";
                break;
            case MYCARD_BILLING:
                key = "title_mycard_billing";
                break;
            case PAYPAL:
                key = "item_paypal";
                break;
            case MOL_GLOBAL:
                key = "title_mol";
                break;
            case MOL_WALLET:
                key = "title_mol_wallet";
                break;
            case GOOGLE_PLAY:
                key = "title_gp";
                break;
            case RIXTY:
                key = "title_rixty";
                break;
            case NGAN:
                key = "title_ngan";
                break;
            case EASY2PAY_TH:
                key = "title_easy2pay";
                break;
            case EASY2PAY_MY:
                key = "title_easy2pay";
                break;
            case INDOMOG_VOUCHER:
                key = "title_indomog_voucher";
                break;
            case INDOMOG_ACCOUNT:
                key = "title_indomog_account";
                break;
            case YANDEX:
                key = "title_yandex";
                break;
            case VNPT_VNP:
                key = "title_vnpt_vnp";
                break;
            case VNPT_VMS:
                key = "title_vnpt_vms";
                break;
            case VNPT_FPT:
                key = "title_vnpt_fpt";
                break;
            case VNPT_VTT:
                key = "title_vnpt_vtt";
                break;
            case VNPT_MGC:
                key = "title_vnpt_mgc";
                break;
            case VNPT_ONC:
                key = "title_vnpt_onc";
                break;
            case BOA:
                key = "title_boa";
                break;
            // GLOBE has no break, so it falls through to CODA and resolves title_coda.
            case GLOBE:
            case CODA:
                key = "title_coda";
                break;
            case CHERRY:
                key = "title_cherry";
                break;
            case UPAY:
                key = "title_upay";
                break;
            default:
                return "";
        }

        return ResourceLookup.getString(context, key);
    }

    /**
     * Google Play is decided only by ChannelChecker, so it can be supported without any registered
     * handler. Any other type counts as supported exactly when handlerClasses holds its key, and
     * indexOfKey makes a key mapped to null still count.
     */
    public static boolean isSupported(Context context, int paymentType) {
        if (paymentType == GOOGLE_PLAY) {
        	return ChannelChecker.isGooglePlaySupported(context);
        }
        if (handlerClasses.indexOfKey(paymentType) >= 0) {
        	return true;
        }

        return false;
    }

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that createFromParcel reads back one for one, so
        // adding or reordering a field here without the same change there shifts every later
        // value. writeParcelable records each nested payment's class and recurses into its own
        // writeToParcel, and it also accepts null.
        dest.writeInt(paymentType);
		dest.writeString(productId);
		dest.writeString(currency);
		dest.writeString(country);
		dest.writeString(description);
		dest.writeString(region);
        dest.writeParcelable(nextPayment, 0);
        dest.writeParcelable(fallbackPayment, 0);
	}

	/**
	 * Android finds this static CREATOR field by name when rebuilding Payment objects from a
	 * parcel.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public Payment createFromParcel(Parcel source) {
            Payment payment = new Payment();
			payment.paymentType = source.readInt();
			payment.productId = source.readString();
			payment.currency = source.readString();
			payment.country = source.readString();
			payment.description = source.readString();
			payment.region = source.readString();
			// readParcelable needs a class loader to locate Payment by name, so the loader of this
			// Creator class is passed, and a nested payment written as null comes back as null.
			payment.nextPayment = (Payment) source.readParcelable(this.getClass().getClassLoader());
			payment.fallbackPayment = (Payment)source.readParcelable(this.getClass().getClassLoader());
			return payment;
		}

		@Override
		public Payment[] newArray(int size) {
			return new Payment[size];
		}
	};
}
