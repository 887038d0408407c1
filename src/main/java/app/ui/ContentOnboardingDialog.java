/*
 * Shows a dialog with a three-column grid of content where the user picks items to like, then
 * sends one like per chosen item and closes. Selection runs through a SelectionTracker whose
 * observer drives the pick counter and the choose button. The button submits: it locks the
 * selection, maps the selected keys to content ids and starts a chain of addLike calls, each
 * callback advancing sentCount until every id is sent. The host must pass items through setContent
 * only after onReady fires, because the adapter exists only after onViewCreated. On dismissal,
 * onDismiss reports completion or abandonment according to the submitted flag.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StableIdKeyProvider;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.SimpleItemAnimator;

import lorravia.statsv3.model.ContentOnboarding;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.ContentAgw;
import com.ixrerel.blu.android.retrofitagw.model.LikeInteraction;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.RecyclerItemDetailsLookup;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsGridLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;

import app.api.AgwApi;
import app.ui.adapter.ContentOnboardingAdapter;

import managers.AnalyticsTracker;

/**
 * Its fields are shared between selection handling, the like-sending chain and dismissal
 * reporting.
 */
public class ContentOnboardingDialog extends BaseDialogFragment {

    private DynamicSpacingRecyclerView recyclerView;
    private ContentOnboardingAdapter adapter;
    private Button chooseButton;
    private View closeButton;
    private ProgressBar selectedProgress;
    private ProgressBar sendProgress;
    private TextView headerText;
    private TextView descriptionText;
    private ConstraintLayout rootLayout;
    private SelectionTracker<Long> selectionTracker;
    /**
     * Set on submit and never cleared; both selection predicate methods read it, so taps after
     * submit cannot change the chosen set.
     */
    private boolean selectionLocked;
    private ReadyListener readyListener;
    /**
     * Number of like requests finished, failures included; it is also the index into contentIds of
     * the next id to send.
     */
    private int sentCount = 0;
    /**
     * Content ids captured at submit, in the selection's iteration order; the send chain walks it
     * by index.
     */
    private ArrayList<String> contentIds;
    /**
     * Set on submit so onDismiss can tell a completed flow from a close without choosing.
     */
    private boolean submitted;
    private DismissListener dismissListener;
    public interface ReadyListener {
        void onReady();
    }
    /**
     * Called after every like has been sent and the dialog dismissed; the close button path never
     * calls it.
     */
    public interface DismissListener{
        void onFinished();
    }
    /**
     * Shows the pick count on selectedProgress and chooses one of three button states: zero picks
     * leaves it disabled with the initial prompt, one or two picks leave it disabled with a prompt
     * to choose content, and three or more enable it as continue. For example, with two items
     * selected the bar shows 2 and the button stays disabled.
     */
    private void updateChooseButton(){
        selectedProgress.setProgress(selectionTracker.getSelection().size());
        if(selectionTracker.getSelection().size()>=3){
            chooseButton.setEnabled(true);
            chooseButton.setText(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue));
        }else{
            if(selectionTracker.getSelection().size()==0){
                chooseButton.setEnabled(false);
                chooseButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_onboarding_choose));
            }else{
                chooseButton.setEnabled(false);
                chooseButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_onboarding_choose_content));
            }
        }
    }
    /**
     * Runs from the choose button, which updateChooseButton enables only at three or more picks.
     * Locking first stops selection changes while the ids are read and the likes are sent.
     */
    private void submitSelection(View view){
        selectionLocked=true;
        submitted=true;
        Iterator<Long> iterator=selectionTracker.getSelection().iterator();
        contentIds=new ArrayList<>();
        while (iterator.hasNext()){
            // Each selection key is a stable id, which is cast to int and used directly as a
            // position into the adapter's items.
            String id=adapter.getItems().get((int)iterator.next().longValue()).getId();
            contentIds.add(id);
        }
        headerText.setText(App.getInstance().getLocalizedResources().getString(R.string.content_onboarding_customizing));
        descriptionText.setText(App.getInstance().getLocalizedResources().getString(R.string.content_onboarding_waiting));
        selectedProgress.setVisibility(View.GONE);
        chooseButton.setVisibility(View.GONE);
        sendProgress.setVisibility(View.VISIBLE);
        // The send bar counts finished requests out of the id total; with three ids it fills in
        // steps of one third.
        sendProgress.setMax(contentIds.size());
        // Resetting the counter makes the chain start at the first id.
        sentCount=0;
        sendNextLike();
    }
    /**
     * Called from both callbacks after sentCount has grown. When the count equals the id total,
     * the dialog closes before the listener runs; otherwise the next id is sent. With three ids,
     * the third callback makes sentCount 3 and ends the chain.
     */
    private void onLikeSent(){
        sendProgress.setProgress(sentCount);
        if(contentIds.size()==sentCount) {
            dismissAllowingStateLoss();
            if(dismissListener!=null) {
                dismissListener.onFinished();
            }
        }else{
            sendNextLike();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets and phones get different dialog styles; setStyle only takes effect before the
        // dialog is created, which is why it is called in onCreate.
        if (App.getInstance().isTablet()) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MultiScreenOnboardingDialogTabletStyle);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MultiScreenOnboardingDialogPhoneStyle);
        }
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(submitted){
            new ContentOnboarding.Builder()
                    .setAction(App.getInstance().getString(R.string.completed_onboarding)).
                    setScreenName("ContentOnboardingSelection").build().sendContentOnboarding();
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString
                    (R.string.content_onboarding), App.getInstance().getString
                    (R.string.completed_onboarding), null, null);
        }else{
            new ContentOnboarding.Builder()
                    .setAction(App.getInstance().getString(R.string.dismiss_onboarding_page)).
                    setScreenName("ContentOnboardingSelection").build().sendContentOnboarding();
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString
                    (R.string.content_onboarding), App.getInstance().getString
                    (R.string.dismiss_onboarding_page), null, null);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // The tracker is null if the view was never created; its selection goes into the same
        // bundle that onViewStateRestored reads back.
        if (selectionTracker != null){
            selectionTracker.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = view.findViewById(R.id.iv_content_onboarding_close);
        chooseButton=view.findViewById(R.id.bt_choose_liked_content);
        selectedProgress=view.findViewById(R.id.pb_selected_item_progress);
        sendProgress=view.findViewById(R.id.pb_send_like_progress);
        headerText=view.findViewById(R.id.tv_header);
        descriptionText=view.findViewById(R.id.tv_description);
        recyclerView = view.findViewById(R.id.rv_content_onboarding);
        rootLayout = view.findViewById(R.id.cl_content_onboarding_root);
        chooseButton.setOnClickListener((view1 -> submitSelection(view1)));
        if (App.getInstance().isTablet()) {
            // On tablets the root takes 80 percent of its parent's height through the constraint
            // percent.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rootLayout.getLayoutParams();
            params.matchConstraintPercentHeight = 0.8f;
        }
        adapter = new ContentOnboardingAdapter();
        closeButton.setOnClickListener((view1)->{
            onCloseClicked(view1);
        });
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Three columns per row.
        recyclerView.setLayoutManager(new NoPredictiveAnimationsGridLayoutManager(getHostContext(),3));
        recyclerView.contentGridItemDecorationEnable();
        recyclerView.setAdapter(adapter);

        // Selection is frozen once the chosen likes are being sent
        selectionTracker = new SelectionTracker.Builder<>(
                "content-on-boarding", recyclerView, new StableIdKeyProvider(recyclerView),
                new RecyclerItemDetailsLookup(recyclerView),
                StorageStrategy.createLongStorage())
                .withSelectionPredicate(
                        new SelectionTracker.SelectionPredicate<Long>() {
                            @Override
                            public boolean canSetStateForKey(@NonNull Long key, boolean nextState) {
                                return !selectionLocked;
                            }

                            @Override
                            public boolean canSelectMultiple() {
                                return true;
                            }

                            @Override
                            public boolean canSetStateAtPosition(int position, boolean nextState) {
                                return !selectionLocked;
                            }
                        }).build();
        // Keeps the adapter's focus position equal to the selection size, so with two picks the
        // focus moves to 2; the button is refreshed only when that number changes.
        selectionTracker.addObserver(new SelectionTracker.SelectionObserver<Long>() {
            @Override
            public void onSelectionChanged() {
                super.onSelectionChanged();
                if(adapter.getFocusPosition()!=selectionTracker.getSelection().size()){
                    adapter.setFocusPosition(selectionTracker.getSelection().size());
                    updateChooseButton();
                }
            }

            @Override
            public void onItemStateChanged(@NonNull Long key, boolean selected) {
                super.onItemStateChanged(key, selected);
            }
        });
        adapter.setSelectionTracker(selectionTracker);
        // readyListener may be unset, e.g. when the system recreates the dialog, so it is
        // checked first. At this point the adapter exists, so setContent takes effect.
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the selection saved by onSaveInstanceState; skipped on first creation, when
        // there is no bundle.
        if (savedInstanceState != null) {
            if (selectionTracker != null){
                selectionTracker.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_on_boarding_selection, container);
    }

    /**
     * Does nothing until onViewCreated has built the adapter, so items passed earlier are dropped.
     */
    public void setContent(ArrayList<ContentAgw> items){
        if(adapter!=null){
            adapter.setItems(items);
        }
    }

    /**
     * Adds the dialog under the tag ContentOnboardingSelection unless it is already added.
     * commitAllowingStateLoss lets the transaction go through after the host has saved its state,
     * and an IllegalStateException from it is caught and not rethrown.
     */
    public void show(FragmentManager manager) {
        try {
            if (isAdded()) {
                return;
            }
            manager.beginTransaction()
                    .add(this, "ContentOnboardingSelection")
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.getLocalizedMessage();
        }

    }
    /**
     * Dismisses without setting submitted, so onDismiss reports the dismiss event and the dismiss
     * listener is not called.
     */
    private void onCloseClicked(View view){
        dismissAllowingStateLoss();
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    // Sends the likes one after another, whether each request succeeds or fails
    private void sendNextLike(){
        // sentCount is the index of the id to send; each callback advances it before onLikeSent
        // checks for the end.
        AgwApi.addLike(contentIds.get(sentCount), "like", new BaseCallbackAgw<LikeInteraction>() {
            @Override
            public void onSuccess(LikeInteraction result) {
                sentCount++;
                onLikeSent();
            }
            @Override
            public void onFailure(BaseResponseAgw baseResponse){
               sentCount++;
               onLikeSent();
            }

        });
    }
}
