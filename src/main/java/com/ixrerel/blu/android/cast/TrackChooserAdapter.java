/*
 * Lists Cast media tracks as radio-button rows and keeps a single selected index. Tapping a row
 * moves the selection and redraws the list, so only that row stays checked. getSelectedTrack
 * returns the chosen track, or null when the index is out of range. Rows without a name fall back
 * to a captions label, the language's display name, or a numbered default.
 */
package com.ixrerel.blu.android.cast;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrerel.blu.android.R;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public final class TrackChooserAdapter extends ArrayAdapter<com.google.android.gms.cast.MediaTrack> implements View.OnClickListener {

    private final Context context;
    /**
     * May start outside the list, such as a negative value; getSelectedTrack guards against that.
     */
    private int selectedIndex;

    TrackChooserAdapter(Context context, List<com.google.android.gms.cast.MediaTrack> tracks, int selectedIndex) {
        // A null track list becomes an empty list, so getCount is zero.
        super(context, R.layout.item_cast_tracks_chooser_dialog_row, tracks == null ? new ArrayList<>() : tracks);
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    final com.google.android.gms.cast.MediaTrack getSelectedTrack() {
        // With three tracks, an index of 3 or -1 returns null.
        return this.selectedIndex >= 0 && this.selectedIndex < this.getCount() ? this.getItem(this.selectedIndex) : null;
    }

    @Override
    public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
        RadioViewHolder holder;
        // A new row stores its holder as the view tag; recycled rows reuse that holder instead of
        // looking the views up again.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.item_cast_tracks_chooser_dialog_row, parent, false);
            holder = new RadioViewHolder((TextView) convertView.findViewById(R.id.text), (RadioButton) convertView.findViewById(R.id.radio));
            convertView.setTag(holder);
        } else {
            holder = (RadioViewHolder) convertView.getTag();
        }

        if (holder == null) {
            return null;
        }

        // The radio's tag records the row position, and onClick reads it back from there.
        holder.radioButton.setTag(position);
        holder.radioButton.setChecked(this.selectedIndex == position);
        convertView.setOnClickListener(this);
        com.google.android.gms.cast.MediaTrack track = this.getItem(position);
        String trackName = track.getName();
        // The fallback order is a captions label, then the language's display name, then a
        // numbered name; a nameless subtitle at position 0 with no language shows the default name
        // with 1.
        if (TextUtils.isEmpty(trackName)) {
            if (track.getSubtype() == MediaTrack.SUBTYPE_CAPTIONS) {
                trackName = this.context.getString(R.string.cast_tracks_chooser_dialog_closed_captions);
            } else if (!TextUtils.isEmpty(track.getLanguage())) {
                // MediaUtils turns the track's language into a Locale, and getDisplayLanguage
                // names it in the device's locale.
                String languageName = MediaUtils.getTrackLanguage(track).getDisplayLanguage();
                if (TextUtils.isEmpty(languageName)) {
                    trackName = this.context.getString(R.string.cast_tracks_chooser_dialog_default_track_name, position + 1);
                } else {
                    trackName = languageName;
                }
            } else {
                trackName = this.context.getString(R.string.cast_tracks_chooser_dialog_default_track_name, position + 1);
            }
        }

        holder.textView.setText(trackName);

        return convertView;
    }

    @Override
    public final void onClick(View view) {
        RadioViewHolder holder = (RadioViewHolder) view.getTag();
        // The clicked row's tag holds its holder, and the radio's tag gives the position;
        // notifyDataSetChanged rebinds every row so only the new index is checked.
        this.selectedIndex = (Integer) holder.radioButton.getTag();
        this.notifyDataSetChanged();
    }
}
