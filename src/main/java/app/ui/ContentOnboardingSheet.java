/*
 * Presents an onboarding sheet with a single button for choosing content, and reports on dismissal
 * whether that button was pressed. show adds the sheet through a fragment transaction. A button
 * click sets chosenContent and forwards the click to an optional listener supplied by the caller.
 * onDismiss turns that flag into one of two analytics actions, sent both as a ContentOnboarding
 * event and to AnalyticsTracker.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import lorravia.statsv3.model.ContentOnboarding;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

import java.util.Date;

import managers.AnalyticsTracker;
import managers.SessionManager2;

public class ContentOnboardingSheet extends BaseBottomSheetFragment {
    private Button chooseButton;
    private View.OnClickListener chooseListener;
    boolean chosenContent;

    public ContentOnboardingSheet(){
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_on_boarding_modal,container);
    }

    public void show(FragmentManager manager) {
        try {
            // isAdded stops the same fragment from being added twice. commitAllowingStateLoss lets
            // the add go through after the host has saved its state. If the transaction throws
            // IllegalStateException, the exception is caught and only its message is read, so the
            // SessionManager2 call below is skipped.
            if (isAdded()) return;
            manager.beginTransaction().add(this, "ContentOnboardingModal").commitAllowingStateLoss();
            SessionManager2.getInstance().a0(new Date());
        } catch (IllegalStateException ex) {
            ex.getLocalizedMessage();
        }
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is only ever set by the choose button, so any other way of closing the sheet
        // reports the dismiss_homepage action. Both branches use the same screen name and
        // analytics category.
        if(chosenContent) {
            ContentOnboarding contentOnboarding = new ContentOnboarding.Builder()
                    .setAction(App.getInstance().getString(R.string.choose_content))
                    .setScreenName("ContentOnboardingModal")
                    .build();
            contentOnboarding.sendContentOnboarding();
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.content_onboarding), App.getInstance().getString(R.string.choose_content), null, null);
        } else {
            ContentOnboarding contentOnboarding = new ContentOnboarding.Builder()
                    .setAction(App.getInstance().getString(R.string.dismiss_homepage))
                    .setScreenName("ContentOnboardingModal")
                    .build();
            contentOnboarding.sendContentOnboarding();
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.content_onboarding), App.getInstance().getString(R.string.dismiss_homepage), null, null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chooseButton = view.findViewById(R.id.bt_choose_liked_content);
        chooseButton.setOnClickListener(this::onChooseClicked);
    }

    /**
     * The flag is set before the listener runs, so it is already true if the listener closes the
     * sheet and onDismiss follows.
     */
    private void onChooseClicked(View v) {
        chosenContent = true;
        if(chooseListener != null) chooseListener.onClick(v);
    }

    /**
     * The listener is read at click time, so it can be set any time before the button is pressed.
     * With null, a click only records the choice.
     */
    public void setOnChooseListener(View.OnClickListener listener) {
        this.chooseListener = listener;
    }
}
