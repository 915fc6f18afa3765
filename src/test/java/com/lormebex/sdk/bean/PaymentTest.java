/*
 * Checks three things about the Payment bean: the title and list drawable that each payment type
 * maps to, whether a type counts as supported on the device, and that a linked chain of payments
 * keeps its fields through an Android Parcel. The payment helper sets only paymentType, so every
 * other field starts at its default.
 */
package com.lormebex.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.lormebex.sdk.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(SdkTestRunner.class)
public class PaymentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Payment payment(int type) {
        Payment payment = new Payment();
        payment.paymentType = type;
        return payment;
    }

    @Test
    public void titlesAndItemDrawables() {
        assertEquals("12Call", payment(Payment.TYPE_12CALL).getTitle(context));
        assertEquals("Coda", payment(Payment.GLOBE).getTitle(context));
        // A type with no title gives an empty string, not null.
        assertEquals("", payment(Payment.BLUEPAY_SMS).getTitle(context));
        // The drawable is looked up by name, so the expected id comes from Resources for item_gp;
        // the next assertion checks that this id is not 0, since a 0 on both sides would pass
        // without any drawable.
        assertEquals(context.getResources().getIdentifier("item_gp", "drawable", context.getPackageName()),
                payment(Payment.GOOGLE_PLAY).getItemResId(context));
        assertTrue(payment(Payment.GOOGLE_PLAY).getItemResId(context) != 0);
        assertEquals(0, payment(Payment.MYCARD_MEMBER).getItemResId(context));
    }

    @Test
    public void supportIsGooglePlayOnTheDeviceOrARegisteredHandler() {
        // Without the Play Store package installed, GOOGLE_PLAY is unsupported. Installing that
        // package through the shadow package manager changes the answer, while PAYPAL stays false.
        assertFalse(Payment.isSupported(context, Payment.GOOGLE_PLAY));
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(play);
        assertTrue(Payment.isSupported(context, Payment.GOOGLE_PLAY));
        assertFalse(Payment.isSupported(context, Payment.PAYPAL));
    }

    @Test
    public void chainSurvivesAParcel() {
        Payment first = payment(Payment.MYCARD);
        first.productId = "p1";
        first.currency = "TWD";
        first.country = "TW";
        first.description = "card";
        first.region = "asia";
        first.nextPayment = payment(Payment.PAYPAL);
        first.nextPayment.productId = "p2";
        Parcel parcel = Parcel.obtain();
        first.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        Payment copy = (Payment) Payment.CREATOR.createFromParcel(parcel);
        assertEquals(Payment.MYCARD, copy.paymentType);
        assertEquals("p1", copy.productId);
        assertEquals("TWD", copy.currency);
        assertEquals("TW", copy.country);
        assertEquals("card", copy.description);
        assertEquals("asia", copy.region);
        assertEquals(Payment.PAYPAL, copy.nextPayment.paymentType);
        assertEquals("p2", copy.nextPayment.productId);
        // The nested payment comes back with no further link, and the unset fallbackPayment stays
        // null, so null links survive the round trip.
        assertNull(copy.nextPayment.nextPayment);
        assertNull(copy.fallbackPayment);
    }
}
