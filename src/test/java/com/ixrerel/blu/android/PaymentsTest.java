package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Subscriptions, rentals and payment screens against the stand-in backend, which declines every payment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /** Every text shown under the view, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static PaymentInfoActivity paymentInfo() {
        PaymentInfoActivity info = Robolectric.buildActivity(PaymentInfoActivity.class).setup().get();
        AppTestSupport.await(() -> ((ViewGroup) info.findViewById(R.id.ll_payment_info_button_area)).getChildCount() > 0);
        return info;
    }

    @Test
    public void aSuspendedSubscriptionShowsItsStateAndARetryThatIsDeclined() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        PaymentInfoActivity info = paymentInfo();
        List<String> shown = texts(info.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("Suspended: the last payment was declined"));
        assertTrue(shown.toString(), shown.contains("Update payment"));

        info.findViewById(R.id.bt_action_retry_button).performClick();
        assertEquals("The payment was declined. No charge was made.", AppTestSupport.sheetMessage(info));
    }
}
