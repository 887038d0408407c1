/*
 * Shows a service web page or a short text as a dialog fragment. The constructor takes the host
 * activity and the page or text; a re-created fragment instead picks up its host in onCreate.
 * onCreate and onCreateDialog apply the cancelable flag, and onCreateView builds the web or text
 * layout. While the pop-up is open, onKey lets the back key walk the page's history. onDestroyView
 * detaches the bridge and destroys the WebView, which also stops onKey from consuming back.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.utils.JsBridge;

import app.base.BaseActivity;

/**
 * A pop-up shown over the current screen: either a web page of the service (TYPE_WEB, e.g. the
 * closed-card notice or a content's web pop-up) whose scripts talk to the app through JsBridge, or
 * a short text with a header (TYPE_TEXT). It is added under DEFAULT_TAG, which the bridge uses to
 * find and close it.
 */
public class PopUpDialogFragment extends DialogFragment {
    public static final String DEFAULT_TAG = "PopUpDialogFragment";
    public static final int TYPE_WEB = 0;
    public static final int TYPE_TEXT = 1;

    /** Name the service's pages call the bridge by, as in the app's other web screens. */
    private static final String JS_INTERFACE_NAME = "AndroidBrivoLorJsInterface";

    private BaseActivity activity;
    private String url;
    private String header;
    private String content;
    private int type;
    /**
     * Read only in onCreate and onCreateDialog, so setPopUpCancelable must be called before the
     * fragment is shown to have any effect.
     */
    private boolean popUpCancelable = true;
    private boolean keyListenerEnabled;
    private WebView webView;

    /**
     * Needed for the framework to re-create the fragment; a re-created pop-up has no page and
     * closes itself.
     */
    public PopUpDialogFragment() {
    }

    public PopUpDialogFragment(BaseActivity activity, String url, String header, String content, int type) {
        this.activity = activity;
        this.url = url;
        this.header = header;
        this.content = content;
        this.type = type;
    }

    /**
     * Whether back press and a touch outside close the pop-up.
     */
    public void setPopUpCancelable(boolean cancelable) {
        this.popUpCancelable = cancelable;
    }

    /**
     * When enabled, the back key first walks back through the web page's history; only on its
     * first page does it fall back to closing (if the pop-up is cancelable).
     */
    public void setKeyListenerEnabled(boolean enabled) {
        this.keyListenerEnabled = enabled;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created fragment comes through the no-arg constructor with a null activity. The
        // host is used only when it is a BaseActivity; otherwise the page gets no JsBridge.
        if (activity == null && getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
        // Covers closing by the back key; closing by a touch outside is set separately on the
        // dialog in onCreateDialog.
        setCancelable(popUpCancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(popUpCancelable);
        // The dialog's key listener sees keys before its default back handling, and returning true
        // keeps the dialog from cancelling.
        dialog.setOnKeyListener(this::onKey);
        return dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any type other than TYPE_WEB, including unknown values, gets the text layout.
        if (type == TYPE_WEB) {
            View view = inflater.inflate(R.layout.dialog_web_view, container, false);
            webView = view.findViewById(R.id.wv_dialog_web_view);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // links to a browser.
            webView.setWebViewClient(new WebViewClient());
            if (activity != null) {
                webView.addJavascriptInterface(new JsBridge(activity), JS_INTERFACE_NAME);
            }
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            } else {
                // A null or empty url closes the pop-up right away. The state-loss variant lets
                // that happen even after the host has saved its state.
                dismissAllowingStateLoss();
            }
            return view;
        }

        View view = inflater.inflate(R.layout.dialog_pop_up, container, false);
        ImageView icon = view.findViewById(R.id.iv_dialog_pop_up_icon);
        TextView headerView = view.findViewById(R.id.tv_dialog_pop_up_header);
        TextView contentView = view.findViewById(R.id.tv_dialog_pop_up_content);
        Button positiveButton = view.findViewById(R.id.bt_dialog_pop_up_positive_button);
        Button negativeButton = view.findViewById(R.id.bt_dialog_pop_up_negative_button);
        icon.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        headerView.setText(header);
        headerView.setVisibility(TextUtils.isEmpty(header) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        // The only button is OK, and it just dismisses; the icon and negative button stay hidden.
        positiveButton.setText(android.R.string.ok);
        positiveButton.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    private boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
        // Covers every event other than a back key release. Only a back press with page history is
        // consumed, so press and release are both kept from the dialog; for example, back down on
        // the first page returns false.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return keyCode == KeyEvent.KEYCODE_BACK && keyListenerEnabled && webView != null && webView.canGoBack();
        }
        if (keyListenerEnabled && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Not consumed: the dialog closes only when it is cancelable.
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The bridge is removed before destroy so the page can no longer reach the activity.
            // Nulling webView makes onKey fall through to the dialog's own closing.
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
