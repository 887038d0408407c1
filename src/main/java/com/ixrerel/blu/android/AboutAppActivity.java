/*
 * Shows the app name and version, plus rows that open legal documents in WebViewActivity. onCreate
 * inflates the layout, stores the activity in the static instance field and calls initViews.
 * initViews decides which rows are visible from the session config and the client region, and
 * wires each row to its opener. Each opener builds a URL from the config base URL, a document path
 * and a platform parameter, then hands it to openWebPage, which appends session tokens when the
 * user is OK and starts the web screen. The toolbar's up arrow finishes the activity.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.application.App;
import com.google.android.material.appbar.MaterialToolbar;

import app.base.BaseActivity;

import managers.SessionManager2;

public class AboutAppActivity extends BaseActivity {

    /**
     * Static reference set in onCreate. openWebPage uses it as the Intent context, so it must be
     * assigned before any row can be tapped.
     */
    public static AboutAppActivity instance;
    private MaterialToolbar toolbar;
    private TextView versionText;
    private LinearLayout membershipContractButton;
    private LinearLayout remoteSalesContractButton;
    private LinearLayout preliminaryContractButton;
    private LinearLayout privacyPolicyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_app);
        // Assigned before initViews, so the click handlers wired there, which reach openWebPage,
        // find a non-null instance.
        instance = this;

        initViews();
    }

    //================                                   ================//
    //================           INITIAL SETUP           ================//
    //================                                   ================//

    private void initViews() {

        // Setup toolbar with back button
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The up arrow enabled here reports its clicks to onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title is read through App.getInstance().getLocalizedResources(), as are the document
        // titles passed to openWebPage below.
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_about_app));

        membershipContractButton = findViewById(R.id.bt_about_app_contract_membership);
        remoteSalesContractButton = findViewById(R.id.bt_about_app_contract_remote_sales);
        preliminaryContractButton = findViewById(R.id.bt_about_app_contract_preliminary);
        privacyPolicyButton = findViewById(R.id.bt_about_app_privacy_policy);

        versionText = findViewById(R.id.tv_about_app_version);

        membershipContractButton.setVisibility(View.VISIBLE);
        // The remote sales row is hidden when the config's isHideRemoteSalesContract flag is true,
        // while the membership and privacy rows are set visible unconditionally.
        remoteSalesContractButton.setVisibility(!SessionManager2.getInstance().getConfig().isHideRemoteSalesContract() ? View.VISIBLE : View.GONE);
        // Only the "brivolor" region sees the preliminary form. The literal comes first, so a null
        // region gives GONE instead of an exception.
        preliminaryContractButton.setVisibility("brivolor".equals(SessionManager2.getInstance().getClientInfo().getRegion()) ? View.VISIBLE : View.GONE);
        privacyPolicyButton.setVisibility(View.VISIBLE);

        // Method references bind each row to its own opener; the View argument only satisfies the
        // listener signature and is not read.
        membershipContractButton.setOnClickListener(this::openMembershipContract);
        remoteSalesContractButton.setOnClickListener(this::openRemoteSalesContract);
        preliminaryContractButton.setOnClickListener(this::openPreliminaryContract);
        privacyPolicyButton.setOnClickListener(this::openPrivacyPolicy);

        // Formats as "<app name> | <shorteningVersion><version>" with no space between the last
        // two parts; e.g. app_name "Blu", shorteningVersion "v" and version name "3.2.1" give "Blu
        // | v3.2.1".
        versionText.setText(String.format("%s | %s%s", App.getInstance().getLocalizedResources().getString(R.string.app_name), App.getInstance().getLocalizedResources().getString(R.string.shorteningVersion), App.getInstance().getVersionName()));
    }

    //================                                   ================//
    //================          MENU CALLBACKS           ================//
    //================                                   ================//

    private void openMembershipContract(View v) {
        // The URL is base URL + membership path + "&platform=" + platform. The literal starts with
        // "&", so the result forms a query only when the path already holds "?"; e.g. base "B",
        // path "P?doc=1" and platform "android" give "BP?doc=1&platform=android".
        StringBuilder url = new StringBuilder();
        url.append(SessionManager2.getInstance().getConfig().getBrivolorUrl());
        url.append(SessionManager2.getInstance().getConfig().getUyelikSozlesmeURL());
        url.append("&platform=");
        url.append(SessionManager2.getInstance().getPlatform());
        openWebPage(url.toString(),
                App.getInstance().getLocalizedResources().getString(R.string.contractMembership),
                App.getInstance().getString(R.string.ga_screen_name_membership_contract));
    }

    /**
     * Same construction as openMembershipContract with the remote sales path; this row can only be
     * tapped when the config does not hide it.
     */
    private void openRemoteSalesContract(View v) {
        StringBuilder url = new StringBuilder();
        url.append(SessionManager2.getInstance().getConfig().getBrivolorUrl());
        url.append(SessionManager2.getInstance().getConfig().getMesafeliSatisSozlesmeURL());
        url.append("&platform=");
        url.append(SessionManager2.getInstance().getPlatform());
        openWebPage(url.toString(),
                App.getInstance().getLocalizedResources().getString(R.string.contractDistancePayment),
                App.getInstance().getString(R.string.ga_screen_name_distance_payment_contract));
    }

    /**
     * Same construction with the preliminary information path; reachable only when the region
     * check in initViews made the row visible.
     */
    private void openPreliminaryContract(View v) {
        StringBuilder url = new StringBuilder();
        url.append(SessionManager2.getInstance().getConfig().getBrivolorUrl());
        url.append(SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeURL());
        url.append("&platform=");
        url.append(SessionManager2.getInstance().getPlatform());
        openWebPage(url.toString(),
                App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryForm),
                App.getInstance().getString(R.string.ga_screen_name_contract_preliminary_form));
    }

    /**
     * Same construction with the privacy policy path.
     */
    private void openPrivacyPolicy(View v) {
        StringBuilder url = new StringBuilder();
        url.append(SessionManager2.getInstance().getConfig().getBrivolorUrl());
        url.append(SessionManager2.getInstance().getConfig().getPrivacyPolicyURL());
        url.append("&platform=");
        url.append(SessionManager2.getInstance().getPlatform());
        openWebPage(url.toString(),
                App.getInstance().getLocalizedResources().getString(R.string.privacyPolicy),
                App.getInstance().getString(R.string.ga_screen_name_privacy_policy));
    }

    /**
     * Shared by all four openers. The url arrives with its platform parameter attached, so every
     * parameter added here starts with "&".
     */
    private void openWebPage(String url, String title, String gaName) {
        String pageUrl = url;
        // Session parameters are added only when getUser().isOK() is true; otherwise the page
        // opens with the bare document URL. Inside the branch the access token is always appended,
        // while the refresh token and abVariant are skipped when null or empty. E.g. an empty
        // refresh token and abVariant "B" give url + "&token=<access>&abVariant=B".
        if (SessionManager2.getInstance().getUser().isOK()) {
            pageUrl += "&token=" + SessionManager2.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
                pageUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
            }

            if (!TextUtils.isEmpty(SessionManager2.getInstance().getAbVariant())) {
                pageUrl += "&abVariant=" + SessionManager2.getInstance().getAbVariant();
            }
        }

        // The static instance serves as the Intent context. The extras use the keys page_url,
        // page_title and ga_screen_name, so renaming one has to be matched where WebViewActivity
        // reads it.
        Intent i = new Intent(AboutAppActivity.instance, WebViewActivity.class);
        i.putExtra("page_url", pageUrl);
        i.putExtra("page_title", title);
        i.putExtra("ga_screen_name", gaName);
        startActivity(i);
    }
    
    //================                                   ================//
    //================        ANDROID LIFECYCLE          ================//
    //================                                   ================//
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, but the call still falls through, and the superclass result is
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    //================                                   ================//
    //================             BASECLASS             ================//
    //================                                   ================//

    @Override
    protected String getScreenName() {
        // Unlike the titles, this screen name is read with App.getString rather than
        // getLocalizedResources().
        return App.getInstance().getString(R.string.ga_screen_name_about_app);
    }

    /**
     * The layout has no progress indicator, so the BaseActivity hook does nothing.
     */
    @Override
    protected void hideProgress() {
        // nothing
    }


}
