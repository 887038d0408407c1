/*
 * Handles the response to a list-removal request started from ContentMenuAdapter's menu. It keeps
 * the adapter, list and position captured when the request was sent, and it hides the progress
 * view whatever the outcome. On success it drops the entry from the list, the adapter and
 * ContentCache's map, then calls the listener if the list is now empty.
 */
package app.ui.adapter;

import android.view.View;

import app.core.ContentCache;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.google.android.material.snackbar.Snackbar;

import app.base.BaseActivity;

import java.util.ArrayList;

import managers.AnalyticsTracker;

class MyListRemoveCallback implements BaseCallbackAgw<Void> {
    final ContentMenuAdapter adapter;
    final View anchorView;
    /**
     * The same list the adapter shows; position must still point at the same entry when the
     * response arrives.
     */
    final ArrayList list;
    final int position;
    final View.OnClickListener listener;
    final View listenerView;
    final BaseActivity activity;

    MyListRemoveCallback(ContentMenuAdapter contentMenuAdapter, View view, ArrayList arrayList, int i, View.OnClickListener onClickListener, View view2,
                         BaseActivity baseActivity) {
        this.adapter = contentMenuAdapter;
        this.anchorView = view;
        this.list = arrayList;
        this.position = i;
        this.listener = onClickListener;
        this.listenerView = view2;
        this.activity = baseActivity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        anchorView.setVisibility(View.GONE);
        // Title and id are read before removeItem takes the entry out of the list; after that,
        // position would point at the next entry or past the end.
        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_favorite), App.getInstance().getString(R.string.remove), ((Content) list.get(position)).getTitle(), null);
        ContentCache.getInstance().getContentById().remove(((Content) list.get(position)).getId());
        adapter.removeItem(list, position);
        ContentCache.getInstance().markDetailsRequested();
        // Once the last entry is gone, the listener is clicked with the popup's anchor view.
        if (list.size() == 0) {
            listener.onClick(listenerView);
        }
    }

    @Override
    public void onFailure(BaseResponseAgw baseResponseAgw) {
        anchorView.setVisibility(View.GONE);
        Snackbar.make(activity.findViewById(android.R.id.content), baseResponseAgw.getMessage(), -1).show();
    }
}
