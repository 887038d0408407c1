/*
 * Shows a tabbed track picker for an ExoPlayer DefaultTrackSelector, with one tab per renderer
 * index passed to open. open copies each renderer's state into parallel lists indexed by tab
 * position: track groups, disabled flag, override and option rows. It then shows an AlertDialog on
 * the UI thread, whose pager adapter builds one page of checkable rows per tab. A click updates
 * those lists, pushes new parameters to the selector, notifies the listener, and redraws the
 * checks. The tab whose title equals the localized video label also gets a disabled row and falls
 * back to the listener's stored video indices. setListener must be called before pages are built,
 * because refreshChecks may read the listener.
 */
package app.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.brivolor.exoplayer.PlayerActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.views.duolingovp.RtlViewPager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;

import app.base.BaseActivity;
import app.download.AnalyticsEventListener;
import app.download.TrackFormatter;

import managers.SessionManager2;

public class TrackSelectionDialog {

	/**
	 * Page i uses index i of every parallel list and renderer rendererIndices.get(i). trackTypes
	 * gives the tab titles and decides which page counts as video.
	 */
	public class TrackPagerAdapter extends PagerAdapter {
		private Context context;
		private ArrayList<String> trackTypes;

		public TrackPagerAdapter(Context context, ArrayList<String> trackTypes) {
			this.context = context;
			this.trackTypes = trackTypes;
		}

		/**
		 * Clears the tab's override, so a later track click starts a new one-track override.
		 */
		private void onDisabledSelected(int i, View view) {
			rendererDisabled.set(i, Boolean.TRUE);

			selectionOverrides.set(i, null);
			applyToPlayer(i);
			refreshChecks(i);
		}

		/**
		 * The tag holds (group, track); only supported rows carry it. A click with no override, or
		 * on another group, replaces the override with that single track. A click on an unchecked
		 * row in the same group appends it. For example, group 1 [0] plus track 2 of group 1 gives
		 * [0,2], while track 0 of group 0 gives group 0 [0].
		 */
		private void onTrackSelected(int i, View view) {
			rendererDisabled.set(i, Boolean.FALSE);

			Pair<Integer, Integer> indices = (Pair<Integer, Integer>) view.getTag();
			int groupIndex = indices.first;
			int trackIndex = indices.second;
			if (selectionOverrides.get(i) == null
					|| selectionOverrides.get(i).groupIndex != groupIndex) {
				selectionOverrides.set(i, new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
				
			} else {
				// Add to the existing override
				boolean isCurrentlySelected = ((CheckedTextView) view).isChecked();
				if (!isCurrentlySelected) {
					setOverride(i, groupIndex, appendTrack(selectionOverrides.get(i), trackIndex));
				}
			}
			applyToPlayer(i);
			refreshChecks(i);
		}

		/**
		 * Builds on the current parameters so other renderers keep their settings. Any tab whose
		 * title is not the video label is reported as an audio change.
		 */
		private void applyToPlayer(int i) {
			DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
			builder.setRendererDisabled(rendererIndices.get(i), rendererDisabled.get(i));
			if (selectionOverrides != null) {
				builder.setSelectionOverride(rendererIndices.get(i), trackGroupArrays.get(i),
						selectionOverrides.get(i));
			} else {
				builder.clearSelectionOverrides(rendererIndices.get(i));
			}
			trackSelector.setParameters(builder);
			if (trackTypes.get(i).equals(App.getInstance().getLocalizedResources().getString(R.string.playerUiTrackTypeText))) {
				listener.onVideoSelectionChanged(true);
			}
			else {
				listener.onAudioSelectionChanged(true);
			}
		}

		/**
		 * Video tab: the disabled row is checked if the renderer is disabled, or if there is no
		 * override and both stored video indices are -1. When it is checked, the stored indices
		 * reset to -1 and the session label is cleared.
		 */
		private void refreshChecks(int i) {
			if (trackTypes.get(i).equals(App.getInstance().getLocalizedResources().getString(R.string.playerUiTrackTypeText))) {
				disabledOption.setChecked(
					rendererDisabled.get(i)
						|| (selectionOverrides.get(i) == null
						&& listener.getVideoGroupIndex() == -1
						&& listener.getVideoTrackIndex() == -1)
				);

				if (disabledOption.isChecked()) {
					listener.setVideoGroupIndex(-1);
					listener.setVideoTrackIndex(-1);
					SessionManager2.getInstance().setLabel("");
				}

				// A row is checked when the override covers it, or, with no override, when it
				// matches the stored indices. With override group 0 [1,3], only (0,1) and (0,3)
				// are checked.
				for (int groupIndex = 0; groupIndex < optionViews.get(i).length; groupIndex++) {
					for (int trackIndex = 0; trackIndex < optionViews.get(i)[groupIndex].length; trackIndex++) {
						optionViews.get(i)[groupIndex][trackIndex].setChecked(selectionOverrides.get(i) != null
								&& selectionOverrides.get(i).groupIndex == groupIndex
								&& selectionOverrides.get(i).containsTrack(trackIndex)
								|| selectionOverrides.get(i) == null
										&& listener.getVideoGroupIndex() == groupIndex
										&& listener.getVideoTrackIndex() == trackIndex);
					}
				}
			} else {
				for (int groupIndex = 0; groupIndex < optionViews.get(i).length; groupIndex++) {
					for (int trackIndex = 0; trackIndex < optionViews.get(i)[groupIndex].length; trackIndex++) {
						optionViews.get(i)[groupIndex][trackIndex].setChecked(selectionOverrides.get(i) != null
								&& selectionOverrides.get(i).groupIndex == groupIndex
								&& selectionOverrides.get(i).containsTrack(trackIndex)
								|| selectionOverrides.get(i) == null
										&& listener.getAudioGroupIndex() == groupIndex
										&& listener.getAudioTrackIndex() == trackIndex);
					}
				}
			}
		}

		/**
		 * Each build replaces optionViews at i, so refreshChecks always works on live rows. Rows
		 * the renderer does not report as FORMAT_HANDLED are disabled and carry no tag or
		 * listener.
		 */
		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int i) {
			LayoutInflater translationInflater = LayoutInflater.from(context);
			View view = translationInflater.inflate(R.layout.dialog_track_selection, container, false);
			ViewGroup root = view.findViewById(R.id.root);

			if (trackTypes.get(i).equals(App.getInstance().getLocalizedResources().getString(R.string.playerUiTrackTypeText))) {
				disabledOption = (CheckedTextView) translationInflater.inflate(R.layout.item_player_option_view,
						root, false);
				disabledOption.setText(App.getInstance().getLocalizedResources().getString(R.string.playerUiTrackDisabled));
				disabledOption.setOnClickListener(view2 -> onDisabledSelected(i, view2));
				disabledOption.setChecked(rendererDisabled.get(i));
				root.addView(disabledOption);
			}

			// This must run before the refreshChecks call below, since the entry at i is null
			// until the page is first built.
			optionViews.set(i, new CheckedTextView[trackGroupArrays.get(i).length][]);
			for (int groupIndex = 0; groupIndex < trackGroupArrays.get(i).length; groupIndex++) {
				TrackGroup trackGroup = trackGroupArrays.get(i).get(groupIndex);

				optionViews.get(i)[groupIndex] = new CheckedTextView[trackGroup.length];
				for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
					CheckedTextView v = (CheckedTextView) translationInflater.inflate(R.layout.item_player_option_view, root,
							false);
					v.setText(TrackFormatter.format(trackGroup.getFormat(trackIndex)));
					if (mappedTrackInfo.getTrackSupport(rendererIndices.get(i), groupIndex,
							trackIndex) == C.FORMAT_HANDLED) {
						v.setTag(Pair.create(groupIndex, trackIndex));
						v.setOnClickListener(view2 -> onTrackSelected(i, view2));
					} else {
						v.setFocusable(false);
						v.setEnabled(false);
					}
					optionViews.get(i)[groupIndex][trackIndex] = v;
					root.addView(v);
				}
			}
			container.addView(view);

			refreshChecks(i);
			return view;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int i, @NonNull Object view) {
			container.removeView((View) view);
		}

		@Override
		public int getCount() {
			return trackTypes.size();
		}

		@Override
		public CharSequence getPageTitle(int i) {
			return trackTypes.get(i);
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// instantiateItem returns the page view itself, so comparing identity is enough.
			return view == object;
		}
	}

	/**
	 * Track-type values that hasSupportedTracks matches against each group's getType().
	 */
	public static final ImmutableList<Integer> SUPPORTED_TRACK_TYPES = ImmutableList.of(1,3);
	
	private DefaultTrackSelector trackSelector;
	
	private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
	private ArrayList<Integer> rendererIndices;
	/**
	 * A null entry means the tab has no override.
	 */
	private ArrayList<DefaultTrackSelector.SelectionOverride> selectionOverrides;
	private ArrayList<TrackGroupArray> trackGroupArrays;
	private ArrayList<Boolean> rendererDisabled;
	private ArrayList<String> trackTypeNames;
	/**
	 * For each tab, a grid of rows indexed [group][track]; it stays null until that page is built.
	 */
	private ArrayList<CheckedTextView[][]> optionViews;
	/**
	 * A single field, reassigned each time a video page is built.
	 */
	private CheckedTextView disabledOption;
	private AnalyticsEventListener listener;
	private BaseActivity activity;


	public TrackSelectionDialog(DefaultTrackSelector trackSelector) {
		this.trackSelector = trackSelector;
	}

	@SuppressLint("InflateParams")
	private View createView() {
		View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_player_options, null, false);
		RtlViewPager viewPager = rootView.findViewById(R.id.vp_player_options_dialog);
		TabLayout tabLayout = rootView.findViewById(R.id.tl_player_options_dialog);

		viewPager.setAdapter(new TrackPagerAdapter(activity, trackTypeNames));
		tabLayout.setupWithViewPager(viewPager);

		return rootView;
	}

	/**
	 * Returns a copy one element longer with the new index last, leaving the override's own array
	 * untouched: [0,2] plus 5 gives [0,2,5]. Duplicates are not filtered here.
	 */
	private static int[] appendTrack(DefaultTrackSelector.SelectionOverride override, int newTrackIndex) {
		int[] tracks = override.tracks;
		tracks = Arrays.copyOf(tracks, tracks.length + 1);
		tracks[tracks.length - 1] = newTrackIndex;
		return tracks;
	}

	/**
	 * Skips showing if the activity is finishing. The size is applied after show(): a 1920x1080
	 * screen gives a 960x648 window.
	 */
	private void showDialog(BaseActivity activity, AlertDialog dialog) {
		if (!activity.isFinishing()) {
			dialog.setView(createView());
			dialog.show();
			dialog.getWindow().setLayout((int) (activity.getScreenWidth() * .5), (int) (activity.getScreenHeight() * .6));
		}
	}

	/**
	 * Returns true at the first group whose type is supported; an empty group list gives false.
	 */
	public static boolean hasSupportedTracks(Tracks tracks) {
		for (Tracks.Group group : tracks.getGroups()) {
			if (SUPPORTED_TRACK_TYPES.contains(group.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * rendererIndices and trackTypeNames must line up index by index, because the page count comes
	 * from the names and each page's data from the indices. The selector must already have mapped
	 * track info.
	 */
	public void open(BaseActivity activity, ArrayList<Integer> rendererIndices, ArrayList<String> trackTypeNames, ExoPlayer player) {
		this.activity = activity;
		this.rendererIndices = rendererIndices;
		this.trackTypeNames = trackTypeNames;
		
		mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

		trackGroupArrays = new ArrayList<>();
		rendererDisabled = new ArrayList<>();
		selectionOverrides = new ArrayList<>();
		optionViews = new ArrayList<>();

		DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
		// Copies the selector's current state for each tab so the dialog opens on what the player
		// is using. The null placeholders let instantiateItem call set(i).
		for (int i = 0; i < rendererIndices.size(); i++) {
			trackGroupArrays.add(mappedTrackInfo.getTrackGroups(rendererIndices.get(i)));
			rendererDisabled.add(parameters.getRendererDisabled(rendererIndices.get(i)));
			selectionOverrides.add(parameters.getSelectionOverride(rendererIndices.get(i), trackGroupArrays.get(i)));
			optionViews.add(null);
		}

		AlertDialog dialog = new AlertDialog.Builder(activity).create();

		dialog.setOnDismissListener(dialog1 -> onDialogDismissed(activity, dialog1));

		// The state above is built on the caller's thread; only showing is posted to the UI
		// thread.
		activity.runOnUiThread(() -> showDialog(activity, dialog));
	}

	/**
	 * The activity given to open must be a PlayerActivity, or dismissing throws
	 * ClassCastException.
	 */
	private static void onDialogDismissed(BaseActivity activity, DialogInterface dialog1) {
		PlayerActivity playerActivity = (PlayerActivity) activity;
		playerActivity.hideSystemUi();
	}

	/**
	 * The first argument is used as a tab position in selectionOverrides, which is how
	 * onTrackSelected passes it.
	 */
	private void setOverride(int rendererIndex, int groupIndex, int[] tracks) {
		selectionOverrides.set(rendererIndex, new DefaultTrackSelector.SelectionOverride(groupIndex, tracks));
	}
	
	public void setListener(AnalyticsEventListener listener) {
		this.listener = listener;
	}
}
