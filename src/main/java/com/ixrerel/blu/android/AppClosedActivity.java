/*
 * Shows a full-screen notice that the app is closed, filled from the AppClosedSettings in the
 * SessionManager2 config. onCreate reads those settings once and fills every view from them. It
 * loads optional background and logo images with Glide from the config's image service URL and
 * picks the sub-description by whether the current user has an email. It also wires the download
 * button and turns marked help-center text into a clickable link. Pressing back closes the task's
 * activities instead of returning to an earlier screen.
 */
package com.ixrerel.blu.android;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.AppClosedSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.BaseActivity;

import managers.SessionManager2;

public class AppClosedActivity extends BaseActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_closed);

        AppClosedSettings appClosedSettings = SessionManager2.getInstance().getConfig().getAppClosedSettings();

        ImageView backgroundImage = findViewById(R.id.background_image);

        if(!TextUtils.isEmpty(appClosedSettings.getAppClosedBackgroundImageId()))
        {
            // The URL is the base plus "/100/0x0/<id>", so base ".../img" with id "abc" gives
            // ".../img/100/0x0/abc". The image loads only for a non-empty id; otherwise the view
            // keeps whatever the layout gives it.
            String imageURL = SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", 0, 0, appClosedSettings.getAppClosedBackgroundImageId());
            Glide.with(this).load(imageURL).into(backgroundImage);
        }

        ImageView logoImage = findViewById(R.id.brivolor_logo);

        if(!TextUtils.isEmpty(appClosedSettings.getAppClosedLogoImageId()))
        {
            String imageURL = SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", 0, 0, appClosedSettings.getAppClosedLogoImageId());
            Glide.with(this).load(imageURL).into(logoImage);
        }

        TextView title = findViewById(R.id.title_text_view);
        // The title is set even when it is null or empty, but the description below is set only
        // when it is non-empty, so the layout's own text stays in that case.
        title.setText(appClosedSettings.getAppClosedTitle());

        TextView description = findViewById(R.id.description_text_view);
        if(!TextUtils.isEmpty(appClosedSettings.getAppClosedDescription())) description.setText(appClosedSettings.getAppClosedDescription());

        TextView subDescription = findViewById(R.id.sub_description_text_view);

        TextView usernameText = findViewById(R.id.user_email_text_view);
        String email = SessionManager2.getInstance().getUser().getEmail();
        // A non-empty email counts as a logged-in user: the email is shown with the logged-in
        // text. Otherwise the email view is GONE, so it takes no space, and the guest text is
        // used.
        if(!TextUtils.isEmpty(email))
        {
            usernameText.setText(email);
            usernameText.setVisibility(View.VISIBLE);
            subDescription.setText(appClosedSettings.getAppClosedLoggedInDescription());
        }
        else
        {
            usernameText.setVisibility(View.GONE);
            subDescription.setText(appClosedSettings.getAppClosedGuestDescription());
        }

        Button downloadAppButton = findViewById(R.id.download_button);
        downloadAppButton.setText(appClosedSettings.getAppClosedDownloadButtonText());
        // The listener keeps this settings object, and openDownloadUrl ignores the tap when no
        // download URL is set.
        downloadAppButton.setOnClickListener(v -> openDownloadUrl(appClosedSettings, v));

        TextView questionsText = findViewById(R.id.questions_text);
        questionsText.setText(appClosedSettings.getQuestionsVisitText());

        TextView helpCenterLink = findViewById(R.id.help_center_link);

        String text = appClosedSettings.getHelpCenterText();
        String url = appClosedSettings.getAppClosedHelpCenterUrl();

        // The text between % markers becomes a clickable link to the help center
        Pattern pattern = Pattern.compile("%(.*?)%");
        Matcher matcher = pattern.matcher(text);
        // Only the first %...% pair is handled. For "Visit our %Help Center% today" the markers
        // are dropped, giving "Visit our Help Center today" with the link over start 10, end 21. A
        // tap opens appClosedHelpCenterUrl; the enclosed text is only what is displayed.
        if(matcher.find())
        {
            String linkUrl = matcher.group(1);
            // Pattern.quote and Matcher.quoteReplacement keep characters such as $ or \ in the
            // enclosed text literal rather than regex syntax.
            String txt = text.replaceFirst(Pattern.quote("%" + linkUrl + "%"), Matcher.quoteReplacement(linkUrl));
            SpannableString ss = new SpannableString(txt);
            int start = txt.indexOf(linkUrl);
            int end = start + linkUrl.length();
            ClickableSpan clickableSpan = new ClickableSpan()
            {
                @Override
                public void updateDrawState(@NonNull TextPaint ds)
                {
                    super.updateDrawState(ds);
                    // The link is drawn in this fixed blue and underlined; the UnderlineSpan below
                    // also underlines the same range.
                    ds.setColor(Color.parseColor("#4F8BFF"));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(@NonNull View widget)
                {
                    App.getInstance().openUrl(AppClosedActivity.this, url);
                }
            };
            ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            ss.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            helpCenterLink.setText(ss);
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            helpCenterLink.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            // Without a %...% pair the text is shown as is, with no link.
            helpCenterLink.setText(text);
        }

    }

    /**
     * Opens the download URL through App.openUrl only when it is non-empty; a null or empty URL
     * does nothing.
     */
    private void openDownloadUrl(AppClosedSettings appClosedSettings, View v)
    {
        if(!TextUtils.isEmpty(appClosedSettings.getAppClosedDownloadUrl()))
        {
            App.getInstance().openUrl(this, appClosedSettings.getAppClosedDownloadUrl());
        }
    }
    @Override
    protected String getScreenName()
    {
        return "";
    }

    @Override
    public void onBackPressed()
    {
        // finishAffinity finishes this activity and those below it in the task with the same
        // affinity, so back leaves the app rather than showing earlier screens.
        finishAffinity();
    }

    @Override
    protected void hideProgress()
    {
        // This screen has no progress view.
    }

}
