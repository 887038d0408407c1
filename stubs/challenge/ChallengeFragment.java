/*
 * Stand-in for the Arkose captcha SDK's challenge dialog (the SDK is not served by Maven Central):
 * a dialog with a web view for the challenge page, a spinner and an overlay, holding the fields
 * and methods the vendored challenge/* runnables use. The captcha service cannot be reached from
 * this host, so nothing opens it; when used, it shows and hides its views as the SDK's does.
 */
package challenge;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import event.ChallengeEvent;

public class ChallengeFragment extends DialogFragment {
    /** Animation played when the content shows; zero or less for none. */
    public int animationRes;
    public boolean showSpinner = true;
    public boolean dismissible = true;
    /** Set once the challenge page is ready. */
    public boolean ready;

    public FrameLayout container;
    public View contentView;
    public WebView webView;
    public ProgressBar spinner;
    public View overlay;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new ErrorWebViewClient(this));
        contentView = webView;
        contentView.setVisibility(View.GONE);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner = new ProgressBar(inflater.getContext());
        spinner.setVisibility(View.GONE);
        container.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        overlay = new View(inflater.getContext());
        container.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnCancelListener(new CancelListener(this));
            new KeyListenerInstaller(this, dialog).run();
        }
    }

    /** Shows the challenge content, with its animation and spinner. */
    public void showContent() {
        if (contentView != null) {
            contentView.post(new AnimationStarter(this));
        }
    }

    /** Hides the content and closes the dialog. */
    public void hide() {
        if (contentView != null) {
            new ViewHider(this).run();
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /** Reports a challenge error and closes the dialog. */
    public void showError(String message) {
        Log.e("ChallengeFragment", "Challenge error: " + message);
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /** Layout params for the web view from the width and height (dp) an event carries. */
    public ViewGroup.LayoutParams createLayoutParams(ChallengeEvent event) {
        float density = getResources().getDisplayMetrics().density;
        int width = event.getData().has("width") ? (int) (event.getData().optDouble("width") * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = event.getData().has("height") ? (int) (event.getData().optDouble("height") * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        return new FrameLayout.LayoutParams(width, height, android.view.Gravity.CENTER);
    }
}
