/*
 * Runs the account cancellation screen. Setup fills the toolbar, the header text and a header
 * image sized to the screen, then shows the loader and requests the cancel reasons. Results arrive
 * in callback objects that are handed this activity. Submitting resolves the chosen reason's id
 * from the adapter's group and child selection and sends it with the typed text. Tracking builds a
 * label from that same selection. Both back navigation paths open the payment info screen and
 * finish this one.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.CancelReasons;
import com.ixrerel.blu.android.views.LoadingView;

import java.util.ArrayList;

import app.core.ApiCalls;
import com.bumptech.glide.RequestBuilder;
import app.ui.adapter.CancelReasonsAdapter;
import managers.AnalyticsTracker;
import com.bumptech.glide.Glide;
import app.core.AppSession;

public class CancelAccountActivity extends BaseActivity {

    CancelAccountActivity instance;

    private Toolbar toolbar;
    LoadingView loadingView;
    private ImageView headerImage;
    private TextView headerContent;
    private TextView headerDescription;
    Button cancelButton;
    private Button goBackButton;

    ExpandableListView reasonList;
    CancelReasonsAdapter selection;

    ArrayList<CancelReasons.Reason> reasons;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        // Must be set before the go-back listener can fire, because that listener uses it as the
        // launch context.
        instance = this;

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so it also lands on the payment info
        // screen; super still runs afterwards and decides the return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_cancel_account);
    }

    @Override
    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void setupViews() {
        // Toolbar stuff.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_cancel_account));

        loadingView = findViewById(R.id.loading_view);
        headerContent = findViewById(R.id.tv_cancel_account_header_content);
        headerImage = findViewById(R.id.iv_cancel_account_header_image);
        headerDescription = findViewById(R.id.tv_cancel_account_header_content_description);
        cancelButton = findViewById(R.id.bt_cancel_account_cancel_it);
        goBackButton = findViewById(R.id.bt_cancel_account_go_back);
        reasonList = findViewById(R.id.elv_cancel_account);

        headerContent.setText(App.getInstance().getLocalizedResources().getString(R.string.cancelAccountContent));
        headerDescription.setText(App.getInstance().getLocalizedResources().getString(R.string.cancelAccountContentDescription));

        goBackButton.setOnClickListener(v -> {
            startActivity(new Intent(instance, PaymentInfoActivity.class));
            finish();
        });

        // Header image keeps a 1080x190 aspect ratio at the screen's width.
        int w = App.getInstance().getScreenWidth();
        // Integer division truncates: a 720-pixel screen gives 720*190/1080 = 126.67, so h is 126,
        // while a 1080 screen gives exactly 190.
        int h = (App.getInstance().getScreenWidth() * 190) / 1080;
        // Builds the base URL plus "/100/{w}x{h}/{image}", for example "/100/720x126/" followed by
        // the configured image name.
        String url = AppSession.getInstance().getAppConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", w, h, AppSession.getInstance()
                .getAppConfig().getCancelAccountImage());
        RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(App.getInstance()).load(url);
        // The placeholder drawable shows until the remote image has loaded.
        request.placeholder(R.drawable.placeholder_cancel_account);
        request.into(headerImage);

        loadCancelReasons();
    }

    final void loadCancelReasons() {
        // The loader is shown before the request starts; hideLoading sets it back to GONE.
        loadingView.setVisibility(View.VISIBLE);
        ApiCalls.getCancelReasons(new CancelReasonsCallback(this));
    }

    final void submitCancellation() {
        loadingView.setVisibility(View.VISIBLE);

        String id;
        ArrayList<CancelReasons.Reason> workingList;
        int position;
        // No selected child means a top-level reason was picked.
        if (selection.getSelectedChild() == -1) {
            workingList = reasons;
            position = selection.getSelectedGroup();
        } else {
            workingList = reasons.get(selection.getSelectedGroup()).getChild();
            position = selection.getSelectedChild();
        }
        id = workingList.get(position).getId();

        // The typed text is looked up by the same group and child pair that chose the id.
        ApiCalls.cancelAccount(id, selection.getInputText(selection.getSelectedGroup(), selection.getSelectedChild()), new CancelAccountCallback(this));
    }

    final void trackCancellation() {
        CancelReasons.Reason reason = reasons.get(selection.getSelectedGroup());
        // The label is the group title alone, or "group - child" when a child is selected; for
        // example, group "A" with child "B" gives "A - B".
        String label = reason.getTitle() + (selection.getSelectedChild() == -1 ? "" :
                " - " + reason.getChild().get(selection.getSelectedChild()).getTitle());
        String paymentType = AppSession.getInstance().getUser().getPaymentType();
        AnalyticsTracker.getInstance().sendEvent(
                3,
                App.getInstance().getString(R.string.action_registration_cancel),
                label,
                paymentType, 0);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back always opens the payment info screen instead of just
        // closing this one.
        startActivity(new Intent(this, PaymentInfoActivity.class));
        finish();
    }

}
