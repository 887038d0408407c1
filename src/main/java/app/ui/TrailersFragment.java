/*
 * Shows a vertical list of trailer contents through TrailerAdapter. newInstance passes the list to
 * the private constructor, which stores it, and onCreateView builds the list view and creates the
 * adapter from that list.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;

import java.util.ArrayList;

import app.ui.adapter.TrailerAdapter;

public class TrailersFragment extends BaseFragment {
    private DynamicSpacingRecyclerView trailersList;
    private ArrayList<Content> trailers;
    private TrailerAdapter adapter;

    /**
     * Leaves trailers unset; only newInstance supplies the list.
     */
    public TrailersFragment() {
    }

    private void setupAdapter() {
        adapter = new TrailerAdapter(getHostContext(), trailers);
        trailersList.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trailers, parent, false);
        trailersList = root.findViewById(R.id.rv_detail_trailer);
        // The list does not run its own nested scrolling, so scrolling is left to its parent.
        trailersList.setNestedScrollingEnabled(false);
        trailersList.setLayoutManager(new NoPredictiveAnimationsLinearLayoutManager(getHostContext(), RecyclerView.VERTICAL, false));
        trailersList.contentItemDecorationEnable();
        // The adapter is built from whatever list the fragment holds at view creation.
        setupAdapter();
        return root;
    }

    @NonNull
    public static TrailersFragment newInstance(@NonNull ArrayList<Content> trailers) {
        return new TrailersFragment(trailers);
    }

    private TrailersFragment(@NonNull ArrayList<Content> trailers) {
        this.trailers = trailers;
    }

    /**
     * Returns an empty screen name.
     */
    @Override
    protected String getScreenName() {
        return "";
    }
}
