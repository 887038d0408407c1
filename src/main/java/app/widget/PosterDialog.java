/*
 * Builds a full-screen, non-cancelable dialog from the forward web info in the session config. It
 * fills the title, text, button and poster image. The try button closes the dialog and opens the
 * forward link with the session's tokens appended.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.ForwardWebInfo;

import app.base.BaseActivity;
import managers.SessionManager2;

/**
 * The full-screen "watch with a subscription" poster from the config's forward web info. Its try
 * button opens the forward link (with the user's tokens) and closes it; the close button
 * (R.id.close_poster_button) is wired by the screen that shows it.
 */
public class PosterDialog extends Dialog {
    private final Activity activity;

    public PosterDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must come before setContentView, as the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.no_subscription_poster);
        if (getWindow() != null) {
            // The transparent, full-size window leaves the poster layout as the only visible
            // surface.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Back and outside touches do nothing; only the buttons close it.
        setCancelable(false);
        bind();
    }

    private void bind() {
        ForwardWebInfo info = SessionManager2.getInstance().getConfig().getForwardWebInfo();
        // Without forward info, the layout keeps its defaults and the try button gets no listener.
        if (info == null) {
            return;
        }
        TextView title = findViewById(R.id.poster_title_tv);
        TextView content = findViewById(R.id.poster_content_tv);
        TextView button = findViewById(R.id.try_free_button);
        ImageView image = findViewById(R.id.poster_image_view);
        title.setText(info.getForwardPosterTitle());
        content.setText(info.getForwardPosterContent());
        button.setText(info.getForwardPosterButtonText());
        if (!TextUtils.isEmpty(info.getForwardPosterImageId())) {
            Glide.with(App.getInstance())
                    .load(SessionManager2.getInstance().getConfig().getServiceImageUrl()
                            + String.format("/100/%sx%s/%s", 1020, 2034, info.getForwardPosterImageId()))
                    .into(image);
        }
        button.setOnClickListener(v -> openForwardLink(info));
    }

    /**
     * The forward link must already end in "?" or "&": the tokens are appended as in the payment
     * info screen's poster.
     */
    private void openForwardLink(ForwardWebInfo info) {
        // Dismissed before any check, so a tap always closes the poster, even when no link
        // follows.
        dismiss();
        String url = info.getForwardLink();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken())) {
            // For example, a link ending in "?" with tokens A and R becomes "?token=A&rtoken=R".
            url += "token=" + SessionManager2.getInstance().getAccessToken();
        }
        if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
            url += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
        }
        // Opening requires a BaseActivity; from any other activity, the tap only closes the
        // poster.
        if (activity instanceof BaseActivity) {
            App.getInstance().openUrl((BaseActivity) activity, url);
        }
    }
}
