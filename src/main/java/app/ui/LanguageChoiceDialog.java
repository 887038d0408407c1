/*
 * Bottom sheet that changes the app language by changing the stored client region. The button for
 * the current region is pre-checked and made unclickable; choosing the other writes mena or lama
 * into the session's ClientInfo and restarts the app at InitActivity. Any checked change then
 * dismisses the sheet.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.ixrerel.blu.android.InitActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.ClientInfo;

import managers.SessionManager2;

public class LanguageChoiceDialog extends BaseBottomSheetFragment {

    public static LanguageChoiceDialog newInstance() {
        return new LanguageChoiceDialog();
    }

    private RadioGroup languageGroup;
    private RadioButton aeButton;
    private RadioButton trButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_choise, container, false);
        languageGroup = view.findViewById(R.id.rg_language_choise);
        aeButton = view.findViewById(R.id.rb_language_choice_ae);
        trButton = view.findViewById(R.id.rb_language_choice_tr);
        // Checks are set before the listener is attached, so the initial selection does not
        // trigger a region change; aze also selects the Turkish button, and other regions leave
        // both unchecked.
        switch (SessionManager2.getInstance().getClientInfo().getRegion()) {
            case "mena":
                aeButton.setChecked(true);
                aeButton.setClickable(false);
                break;
            case "lama":
            case "aze":
                trButton.setChecked(true);
                trButton.setClickable(false);
        }
        languageGroup.setOnCheckedChangeListener(this::onLanguageChecked);
        return view;
    }

    private void onLanguageChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_language_choice_ae:
                ClientInfo fromServer = SessionManager2.getInstance().getClientInfo();
                fromServer.setRegion("mena");
                SessionManager2.getInstance().setClientInfo(fromServer);
                App.getInstance().restartToActivity(getNavigationHost(), InitActivity.class);
                break;
            case R.id.rb_language_choice_tr:
                ClientInfo fromServer1 = SessionManager2.getInstance().getClientInfo();
                // The Turkish choice always stores lama, even when the user came from aze.
                fromServer1.setRegion("lama");
                SessionManager2.getInstance().setClientInfo(fromServer1);
                App.getInstance().restartToActivity(getNavigationHost(), InitActivity.class);
                break;
        }
        // Runs for every checked change, including ids not matched above.
        dismissAllowingStateLoss();
    }
}
