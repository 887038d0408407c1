/*
 * Shows a bottom sheet with one content item's title and a scrollable description, plus a tappable
 * area that closes the sheet and opens that content. newInstance packs the Content and a flag into
 * the fragment arguments, and onCreate reads them back. onStart forces the sheet fully open, and
 * onViewCreated binds the views and the click handler. The content field set in onCreate must be
 * in place before onViewCreated reads its title and description.
 */
package app.ui;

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

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ContentInfoSheet extends BaseBottomSheetFragment {

    private Content content;
    private boolean showAddToList;

    private TextView titleView;
    private TextView descriptionView;
    private TextView favoritesLabel;
    private ImageView favoriteToggle;
    private LinearLayout favoritesArea;
    private LinearLayout detailArea;


    public ContentInfoSheet() {

    }

    /**
     * The values go into the fragment arguments rather than fields, so Android hands them back
     * when it recreates the fragment. The keys "content" and "showaddtolist" must match the ones
     * read in onCreate.
     */
    public static ContentInfoSheet newInstance(Content content, boolean showAddToList) {

        ContentInfoSheet fragment = new ContentInfoSheet();
        Bundle args = new Bundle();
        args.putParcelable("content", content);
        args.putBoolean("showaddtolist", showAddToList);
        fragment.setArguments(args);
        return fragment;
    }

    public static ContentInfoSheet newInstanceWithAddToList(Content content) {
        return newInstance(content, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.WhiteBottomSheetDialogTheme);

        // With no arguments the sheet falls back to an empty Content and showAddToList true, so
        // onViewCreated still has a Content to read.
        final Bundle args = this.getArguments();
        if (args == null) {
            content = new Content();
            showAddToList = true;
        } else {
            content = args.getParcelable("content");
            showAddToList = args.getBoolean("showaddtolist");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is only available once the dialog exists, which is why this runs in onStart.
        // Skipping the collapsed state and turning off hiding makes the sheet open fully expanded,
        // and it cannot be dragged down to hidden.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) getDialog().findViewById(com.ixrerel.blu.android.R.id.design_bottom_sheet));
        behavior.setSkipCollapsed(true);
        behavior.setHideable(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_detail_bottom_sheet_dialog,container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.favoritesArea = view.findViewById(R.id.ll_add_to_favorites_area);
        detailArea = (LinearLayout) view.findViewById(R.id.ll_go_to_detail);
        titleView = view.findViewById(R.id.tv_title);
        descriptionView = view.findViewById(R.id.tv_description);
        favoritesLabel = view.findViewById(R.id.tv_add_to_favorites);
        favoriteToggle = view.findViewById(R.id.iv_toggle_favorite);

        titleView.setText(content.getTitle());
        descriptionView.setText(content.getDescription());
        descriptionView.setMovementMethod( new ScrollingMovementMethod());
        // The description is capped at a quarter of the screen height and scrolls inside that box.
        // For example, a 2000-pixel screen gives a 500-pixel cap.
        descriptionView.setMaxHeight(App.getInstance().getScreenHeight()/4);

        detailArea.setOnClickListener(this::openDetail);
    }

    private void openDetail(View v) {
        // The sheet is dismissed first, allowing state loss so the call works even after state was
        // saved. The content is then launched through the navigation host with all three flags
        // false and no props.
        dismissAllowingStateLoss();
        content.contentLauncher(getNavigationHost(),
                false,
                false,
                false,
                null,
                null,
                null);
    }
}
