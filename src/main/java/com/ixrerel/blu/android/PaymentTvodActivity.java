/*
 * Lets the user choose how to pay for a rental: a saved method from a list loaded from the server,
 * or a credit card, mobile or coupon screen. setUpViews shows each of the three option areas only
 * when the session config allows it, wires the clicks and starts loadPaymentInfo, which fills the
 * list or offers retry and cancel on failure. Picking a saved item returns it to the caller at
 * once. Each of the other options opens a payment screen for a result, passing the content extras
 * on with type_service 2, and an OK result from it closes this screen with RESULT_OK.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.IPaymentInfo;
import com.ixrerel.blu.android.retrofitagw.model.PaymentInfo;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.UiHelper;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import app.api.AgwApi;

import app.base.BaseActivity;

import app.ui.adapters.PaymentMethodAdapter;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import managers.SessionManager2;

public class PaymentTvodActivity extends BaseActivity {
    PaymentTvodActivity context;
    private MaterialToolbar toolbar;
    LoadingView loadingView;
    private LinearLayout ccArea, mobileArea, couponArea;
    ListView paymentItemsList;
    /**
     * Stays null until loadPaymentInfo succeeds; the list has no rows before that, so no item
     * click can reach it.
     */
    PaymentMethodAdapter adapter;

    private String contentTitle, contentId, contentImage, tvodPrice, tvodDescription;


    void loadPaymentInfo() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getPaymentInfo(new BaseCallbackAgw<PaymentInfo>() {
            @Override
            public void onSuccess(PaymentInfo result) {
                loadingView.setVisibility(View.GONE);
                // Each successful load builds a new adapter from the returned info and replaces
                // the old one.
                adapter = new PaymentMethodAdapter(context, result);
                paymentItemsList.setAdapter(adapter);

                UiHelper.setListViewHeightBasedOnChildren(paymentItemsList);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);


                // For the code ERROR.UNEXPECTED the server text is replaced by a localized payment
                // info error; for any other code the server's message is shown.
                new CustomBottomSheetDialogFragment()
                        .setMessage("ERROR.UNEXPECTED".equals(error.getCode()) ? App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToPaymentInfo) : error.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), (view) -> onRetryClicked(view))
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), (view) -> onCancelClicked(view))
                        .showSheet(getSupportFragmentManager());
            }

            // Retry runs the whole request again, including the loading view, and a further
            // failure shows another sheet.
            private void onRetryClicked(View view) {
                loadPaymentInfo();
            }

            // Cancel closes the screen without calling setResult here.
            private void onCancelClicked(View view) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        contentId = intent.getStringExtra("extraContentId");
        contentTitle = intent.getStringExtra("extraContentTitle");
        contentImage = intent.getStringExtra("extraImage");
        tvodPrice = intent.getStringExtra("extraTvodPrice");
        tvodDescription = intent.getStringExtra("extraTvodDescription");
    }

    private void setUpViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_tvod_payment));

        loadingView = findViewById(R.id.loading_view);
        paymentItemsList = findViewById(R.id.lv_payment_items);

        ccArea = findViewById(R.id.ll_payment_options_cc_area);
        mobileArea = findViewById(R.id.ll_payment_options_mobile_area);
        couponArea = findViewById(R.id.ll_payment_options_coupon_area);


        boolean ccPaymentAllowed = SessionManager2.getInstance().getConfig().isTvodCcPayment();
        boolean mobilePaymentAllowed = SessionManager2.getInstance().getConfig().isTvodMobilePayment();
        boolean couponPaymentAllowed = SessionManager2.getInstance().getConfig().isTvodCouponPayment();

        // An area hidden with GONE takes no space and cannot be clicked, so a disabled method
        // cannot be opened.
        ccArea.setVisibility(ccPaymentAllowed ? View.VISIBLE : View.GONE);
        mobileArea.setVisibility(mobilePaymentAllowed ? View.VISIBLE : View.GONE);
        couponArea.setVisibility(couponPaymentAllowed ? View.VISIBLE : View.GONE);


        paymentItemsList.setOnItemClickListener((adapterView, view, i, l) -> onPaymentItemSelected(adapterView, view, i, l));
        ccArea.setOnClickListener((view -> openCcPayment(view)));
        mobileArea.setOnClickListener((view -> openMobilePayment(view)));
        couponArea.setOnClickListener((view -> openCouponPayment(view)));

        // Runs after the list and loading view are found, because its callbacks use both.
        loadPaymentInfo();
    }


    private void onPaymentItemSelected(AdapterView adapterView, View view, int i, long l) {
        // The cast to Parcelable in the next step needs every adapter item to be Parcelable as
        // well as IPaymentInfo.
        IPaymentInfo item = (IPaymentInfo) adapter.getItem(i);
        Intent intent = new Intent();
        // The chosen item goes back to the caller under extraSelectedCard with RESULT_OK, and no
        // payment screen is opened.
        intent.putExtra("extraSelectedCard", (Parcelable) item);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Forwards the extras this screen received. type_service is always 2, which makes
     * PaymentMobileActivity show the TVOD contract links.
     */
    private void startPaymentActivity(Class passedClass, int requestCode) {
        Intent intent = new Intent(context, passedClass);
        intent.putExtra("extraContentTitle", contentTitle);
        intent.putExtra("extraContentId", contentId);
        intent.putExtra("extraImage", contentImage);
        intent.putExtra("extraTvodPrice", tvodPrice);
        intent.putExtra("type_service", 2);
        intent.putExtra("extraTvodDescription", tvodDescription);

        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Example: the credit card or coupon screen (412) or the mobile screen (413) returns OK,
        // and this screen returns OK too. Any other result on 412, or RESULT_FIRST_USER on 413,
        // keeps it open.
        if ((requestCode == 412 || requestCode == 413) && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == 413 && resultCode == Activity.RESULT_CANCELED) {
            // No result is set, so the caller gets the default RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Tells the caller the user left the payment choice on purpose, as distinct from the
        // cancel that the 413 branch above produces.
        setResult(Activity.RESULT_FIRST_USER);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvod_payment);

        context = this;

        readIntentExtras();
        setUpViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void openCcPayment(View view) {
        // The credit card and coupon screens share code 412, so onActivityResult treats their
        // results the same.
        startPaymentActivity(PaymentCCActivity.class, 412);
    }

    private void openMobilePayment(View view) {
        // 413 is also the code PaymentMobileActivity uses for its own confirmation step, and it
        // forwards that step's result here.
        startPaymentActivity(PaymentMobileActivity.class, 413);
    }

    private void openCouponPayment(View view) {
        startPaymentActivity(PaymentCouponActivity.class, 412);
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_payment_tvod);
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }
}
