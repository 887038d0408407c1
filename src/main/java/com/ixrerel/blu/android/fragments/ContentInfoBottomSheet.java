/*
 * Shows one content item in a bottom sheet that opens fully expanded, with its title, a scrollable
 * description, a link to the full detail screen and, optionally, a favorites toggle. newInstance
 * packs the item and the toggle flag into arguments that onCreate reads back, and onViewCreated
 * binds the views from them. Whether the item counts as a favorite comes from the ContentCache id
 * map. A click calls the add or remove API with an AddFavoriteCallback or RemoveFavoriteCallback,
 * which update this sheet's label, its icon and that same map on success.
 */
package com.ixrerel.blu.android.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrerel.blu.android.BaseActivity;
import com.ixrerel.blu.android.LandingActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.core.ApiCalls;
import app.core.AppPreferences;
import app.core.ContentCache;
import app.ui.BaseBottomSheetFragment;

public class ContentInfoBottomSheet extends BaseBottomSheetFragment{

    private Content content;
    private boolean showAddToList;

    private LinearLayout favoritesArea;
    private LinearLayout detailArea;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * Package-private so the favorite callbacks can switch the label and icon after the server
     * replies.
     */
    TextView addToFavoritesText;
    ImageView toggleFavoriteIcon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.WhiteBottomSheetDialogTheme);
        Bundle args = getArguments();
        // Without arguments, as when the sheet is constructed directly rather than through
        // newInstance, it shows an empty Content and the favorites row.
        if (args == null) {
            content = new Content();
            showAddToList = true;
        } else {
            // These keys must match the ones written in newInstance.
            content = args.getParcelable("content");
            showAddToList = args.getBoolean("showaddtolist");
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_detail_bottom_sheet_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog and its design_bottom_sheet frame exist by onStart. The sheet opens fully
        // expanded, skips the collapsed state and is not hideable.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) getDialog().findViewById(R.id.design_bottom_sheet));
        behavior.setSkipCollapsed(true);
        behavior.setHideable(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        favoritesArea = (LinearLayout) view.findViewById(R.id.ll_add_to_favorites_area);
        detailArea = (LinearLayout) view.findViewById(R.id.ll_go_to_detail);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descriptionView = (TextView) view.findViewById(R.id.tv_description);
        addToFavoritesText = (TextView) view.findViewById(R.id.tv_add_to_favorites);
        toggleFavoriteIcon = (ImageView) view.findViewById(R.id.iv_toggle_favorite);

        titleView.setText(content.getTitle());
        descriptionView.setText(content.getDescription());
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        // Caps the description at a quarter of the screen height and lets it scroll inside that
        // box; on a 2000 px tall screen it stops growing at 500 px.
        descriptionView.setMaxHeight(App.getInstance().getScreenHeight() / 4);
        detailArea.setOnClickListener(v -> {
            // The sheet is dismissed before the content is launched. The state-loss variant avoids
            // an exception if the host has already saved its state.
            dismissAllowingStateLoss();
            content.contentLauncher(getHostActivity(), false, false, false, null, null, null);
        });
        if (showAddToList) {
            favoritesArea.setVisibility(View.VISIBLE);
            // The icon and the label are both derived from whether the item's id is in the cached
            // map, so they start out matching what a click will do.
            toggleFavoriteIcon.setImageResource((ContentCache.getInstance().getContentById().containsKey(content.getId())) ? R.drawable.ic_minus : R.drawable.ic_plus);
            addToFavoritesText.setText(ContentCache.getInstance().getContentById().containsKey(content.getId())
                    ? App.getInstance().getLocalizedResources().getString(R.string.content_detail_remove_fav)
                    : App.getInstance().getLocalizedResources().getString(R.string.content_detail_add_fav));
            favoritesArea.setOnClickListener(v -> {
                // A user who fails isOK is sent to LandingActivity instead of reaching the
                // favorites API.
                if (!AppPreferences.getInstance().getUser().isOK()) {
                    LandingActivity.launch(getHostActivity(), -1);
                } else {
                    // Add or remove is chosen from the cache at click time, not from the icon, so
                    // it follows any change the callbacks made.
                    if (ContentCache.getInstance().getContentById().containsKey(content.getId())) {
                        removeFromFavorites(getHostActivity(), content);
                    } else {
                        addToFavorites(getHostActivity(), content);
                    }
                }
            });
        }
    }

    public static ContentInfoBottomSheet newInstance(Content content) {
        return newInstance(content, true);
    }

    /**
     * Both arguments are always set here, so sheets made through this method never take the
     * no-arguments fallback in onCreate.
     */
    public static ContentInfoBottomSheet newInstance(Content content, boolean showAddToList) {
        ContentInfoBottomSheet dialogFragment = new ContentInfoBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable("content", content);
        args.putBoolean("showaddtolist", showAddToList);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private void removeFromFavorites(BaseActivity activity, Content content) {
        ApiCalls.removeItem(content.getId(), new RemoveFavoriteCallback(this, content, activity));
    }

    private void addToFavorites(BaseActivity activity, Content content) {
        ApiCalls.postAdd(content.getId(), new AddFavoriteCallback(this, content, activity));
    }
}
