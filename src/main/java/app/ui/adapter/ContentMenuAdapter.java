/*
 * Base RecyclerView adapter that keeps the item, secondary and long-click listeners for subclasses
 * and builds the popup menus for a content item. Each show method first checks that the session
 * user is OK and that its arguments are present. It then inflates a PopupMenu whose click handler
 * calls a private helper, which either launches the content, toggles the content's place in
 * ContentCache's map through AgwApi, or opens or removes a list entry through
 * MyListRemoveCallback. The map returned by ContentCache.getContentById is shared state: the
 * favorite menu reads it to pick its title, and after a successful request the callbacks update it
 * and call markDetailsRequested.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.google.android.material.snackbar.Snackbar;

import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.ContentCache;
import managers.AnalyticsTracker;
import managers.SessionManager2;

import java.util.ArrayList;

/**
 * Subclasses supply the view holders and the item count. This class holds the listeners and the
 * menu logic, and removeItem sends its notify calls through the subclass's adapter.
 */
public abstract class ContentMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int adapterPosition);
    }

    /**
     * Stored as given; PosterAdapter checks the getter for null before calling it.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemSecondaryClickListener {
        void onItemSecondaryClick(int adapterPosition);
    }

    public void setSecondaryClickListener(ItemSecondaryClickListener itemSecondaryClickListener) {
        this.secondaryClickListener = itemSecondaryClickListener;
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int i);
    }

    public void setLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }

    private ItemClickListener clickListener;
    private ItemSecondaryClickListener secondaryClickListener;
    private ItemLongClickListener longClickListener;


    /**
     * Only the R.id.menu_content_actions item launches the content, passing three false flags and
     * a null argument along with the view and props. The case falls into default, so every item
     * returns true and the popup counts the click as handled.
     */
    private static boolean launchContentFromMenu(Content content, app.base.BaseActivity baseActivity, View view, Props props, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_content_actions:
                content.contentLauncher(baseActivity, false, false, false, view, null, props);
            default:
                return true;
        }
    }

    /**
     * Whether the content's id is in ContentCache's map decides the action. showFavoriteMenu uses
     * the same test to title the item, so the label and the action match unless the map changed
     * while the menu was open.
     */
    private boolean toggleFavoriteFromMenu(Content content, app.base.BaseActivity baseActivity, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_content_actions:
                if (ContentCache.getInstance().getContentById().containsKey(content.getId())) {
                    removeFromMyList(baseActivity, content);
                } else {
                    addToMyList(baseActivity, content);
                }
            default:
                return true;
        }
    }


    /**
     * The parameter named view holds what showMyListMenu got as view2, and view2 holds the popup's
     * anchor. Every item returns true, including ids with no case.
     */
    private boolean onMyListMenuItem(ArrayList list, int i, app.base.BaseActivity baseActivity, View view, View.OnClickListener onClickListener, View view2, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_mylist_detail:
                // The launch is tagged with watch-list values read from string resources.
                Props props = new Props();
                props.setUrl(App.getInstance().getString(R.string.widgetAnalysisUrlWatchList));
                props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNameWatchList));
                props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitleWatchList));
                props.setType(App.getInstance().getString(R.string.widgetAnalysisTypeWatchList));
                props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeDynamic));
                props.setVariation(App.getInstance().getString(R.string.widgetAnalysisVariationControl));
                ((Content) list.get(i)).contentLauncher(baseActivity, false, false, false, view, null, props);
                break;
            case R.id.menu_mylist_remove:
                // Shown before the request; MyListRemoveCallback hides it again on both success
                // and failure.
                view.setVisibility(View.VISIBLE);
                // The entry at i is removed only in the callback's onSuccess, so a failed request
                // leaves the list as it was.
                AgwApi.updateItem(((Content) list.get(i)).getId(), new MyListRemoveCallback(this, view, list, i, onClickListener, view2, baseActivity));
                break;
        }
        return true;
    }


    /**
     * Removing by index shifts later items down, so the range change rebinds them at their new
     * positions. For example, removing index 1 from five items notifies a removal at 1 and a
     * change starting at 1 with count 4.
     */
    public void removeItem(ArrayList<Content> arrayList, int i) {
        arrayList.remove(i);
        notifyItemRemoved(i);
        notifyItemRangeChanged(i, arrayList.size());
    }

    public void showContentMenu(final app.base.BaseActivity baseActivity, View view, final Content content, final View view2, final Props props) {
        // Nothing is shown unless the session user is OK; a null activity, anchor or content also
        // returns without a menu.
        if (!SessionManager2.getInstance().getUser().isOK() || baseActivity == null || view == null || content == null) {
            return;
        }
        // Only content with a non-empty parent id gets this menu.
        if (!TextUtils.isEmpty(content.getParentId())) {
            PopupMenu popupMenu = new PopupMenu(baseActivity, view);
            popupMenu.inflate(R.menu.menu_content_actions);
            popupMenu.getMenu().findItem(R.id.menu_content_actions).setTitle(App.getInstance().getLocalizedResources().getString(R.string.myListDetail));
            // view2, not the popup anchor, is the view handed to the launcher.
            popupMenu.setOnMenuItemClickListener(menuItem -> launchContentFromMenu(content, baseActivity, view2, props, menuItem));
            popupMenu.show();
        }
    }

    public void showFavoriteMenu(final app.base.BaseActivity baseActivity, View view, final Content content) {
        if (!SessionManager2.getInstance().getUser().isOK() || baseActivity == null || view == null || content == null) {
            return;
        }
        // Only the two container content types get a favorite menu.
        if (content.getContentType().equals("SerieContainer") || content.getContentType().equals("MovieContainer")) {
            PopupMenu popupMenu = new PopupMenu(baseActivity, view);
            popupMenu.inflate(R.menu.menu_content_actions);
            MenuItem findItem = popupMenu.getMenu().findItem(R.id.menu_content_actions);
            // The title follows the current membership in the cache map: remove when the id is
            // present, add when it is absent.
            if (ContentCache.getInstance().getContentById().containsKey(content.getId())) {
                findItem.setTitle(App.getInstance().getLocalizedResources().getString(R.string.content_detail_remove_from_my_list));
            } else {
                findItem.setTitle(App.getInstance().getLocalizedResources().getString(R.string.content_detail_add_to_my_list));
            }
            popupMenu.setOnMenuItemClickListener(menuItem -> toggleFavoriteFromMenu(content, baseActivity, menuItem));
            popupMenu.show();
        }
    }

    public void showMyListMenu(final app.base.BaseActivity baseActivity, View view, final ArrayList<Content> arrayList, final int i, final View view2, final View.OnClickListener onClickListener) {
        // arrayList must be non-null and i a valid index, because get(i) runs as part of the
        // guard.
        if (!SessionManager2.getInstance().getUser().isOK() || baseActivity == null || view == null || arrayList.get(i) == null) {
            return;
        }
        // Entries without an id get no menu.
        if (!TextUtils.isEmpty(arrayList.get(i).getId())) {
            PopupMenu popupMenu = new PopupMenu(baseActivity, view);
            popupMenu.inflate(R.menu.menu_mylist);
            // view2 fills the helper's view parameter, which is shown during removal and used for
            // launching. view fills its view2 parameter, which is passed to onClickListener once
            // the list is empty.
            popupMenu.setOnMenuItemClickListener(menuItem -> onMyListMenuItem(arrayList, i, baseActivity, view2, onClickListener, view, menuItem));
            popupMenu.show();
        }
    }

    /**
     * On success the content is put into ContentCache's map under its id, so later favorite menus
     * offer removal, and an analytics event labelled add_shortcut is recorded. On failure the
     * response message is shown in a Snackbar.
     */
    private void addToMyList(final app.base.BaseActivity baseActivity, final Content latestViewItem) {
        AgwApi.deleteItem(latestViewItem.getId(), new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ContentCache.getInstance().markDetailsRequested();
                ContentCache.getInstance().getContentById().put(latestViewItem.getId(), latestViewItem);
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                App instance = App.getInstance();
                tracker.trackEvent(instance.getString(R.string.action_favorite), App.getInstance().getString(R.string.add_shortcut), latestViewItem.getTitle(), null);
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                // -1 is Snackbar.LENGTH_SHORT; the bar is attached to the activity's content root.
                Snackbar.make(baseActivity.findViewById(android.R.id.content), baseResponseAgw.getMessage(), -1).show();
            }
        });
    }

    /**
     * Mirrors addToMyList: on success the id is removed from the map and the event is labelled
     * remove_shortcut.
     */
    private void removeFromMyList(final app.base.BaseActivity baseActivity, final Content latestViewItem) {
        AgwApi.updateItem(latestViewItem.getId(), new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ContentCache.getInstance().markDetailsRequested();
                ContentCache.getInstance().getContentById().remove(latestViewItem.getId());
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                App instance = App.getInstance();
                tracker.trackEvent(instance.getString(R.string.action_favorite), App.getInstance().getString(R.string.remove_shortcut), latestViewItem.getTitle(), null);
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                Snackbar.make(baseActivity.findViewById(android.R.id.content), baseResponseAgw.getMessage(), -1).show();
            }
        });
    }

    /**
     * These getters let subclasses reach the private listener fields; each returns null until its
     * setter has been called.
     */
    public ItemLongClickListener getLongClickListener() {
        return this.longClickListener;
    }

    public ItemSecondaryClickListener getSecondaryClickListener() {
        return this.secondaryClickListener;
    }

    public ItemClickListener getClickListener() {
        return this.clickListener;
    }
}
