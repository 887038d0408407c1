/*
 * Shows a horizontal cast list where each row holds a poster, an initials overlay and a name.
 * Every row is sized from the shorter screen side using two halved ratios read from string
 * resources. A cast entry with an image gets a CDN URL that embeds that computed size and is
 * loaded with Glide. An entry without an image shows upper-case initials over a plain background
 * colour instead. Taps go to the click listener from ContentMenuAdapter with the row's current
 * adapter position, and recycled rows have their Glide request cleared.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;

import java.util.ArrayList;

import app.base.BaseActivity;

public class CastAdapter extends ContentMenuAdapter {

    /**
     * Held as passed, not copied; must not be null because getItemCount calls size on it.
     */
    private ArrayList<Content.About.AboutCast> casts;
    private BaseActivity context;
    /**
     * Written by each bind and read straight after in the same bind to build the image URL, so
     * they only ever hold the last bound row's size.
     */
    private int imageWidth, imageHeight;

    public CastAdapter(BaseActivity context, ArrayList<Content.About.AboutCast> casts) {
        this.context = context;
        this.casts = casts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so layout params resolve.
        return new CastViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_cast, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CastViewHolder.
        bindCastItem((CastViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        CastViewHolder castHolder = (CastViewHolder) holder;
        // Cancels any pending load so a reused row cannot later receive the image meant for its
        // previous position.
        Glide.with(castHolder.poster.getContext()).clear(castHolder.poster);
    }

    @Override
    public int getItemCount() {
        return getCasts().size();
    }

    private ArrayList<Content.About.AboutCast> getCasts() {
        return this.casts;
    }

    private void bindCastItem(CastViewHolder holder, int position) {

        // Both ratios are parsed from string resources and halved; a non-numeric string throws
        // NumberFormatException. Example: "0.4" gives 0.2, so a 1080x1920 portrait screen yields a
        // width of 216.
        float widthRatio = Float.parseFloat(App.getInstance().getString(R.string.contentImageWidth)) * 0.5f;
        float heightRatio = Float.parseFloat(App.getInstance().getString(R.string.contentImageHeight)) * 0.5f;

        RelativeLayout.LayoutParams posterParams = (RelativeLayout.LayoutParams) holder.poster.getLayoutParams();
        RelativeLayout.LayoutParams nameSurnameParams = (RelativeLayout.LayoutParams) holder.nameSurname.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();

        // Size the item from the shorter screen side
        if (this.context.getScreenWidth() > this.context.getScreenHeight()) {
            titleParams.width = (int) (this.context.getScreenHeight() * widthRatio);
            nameSurnameParams.width = (int) (this.context.getScreenHeight() * widthRatio);
            posterParams.width = (int) (this.context.getScreenHeight() * widthRatio);
            this.imageWidth = (int) (this.context.getScreenHeight() * widthRatio);
            // The title gets only a width, while the initials overlay and the poster share one
            // height so the initials cover the poster area.
            nameSurnameParams.height = (int) (this.context.getScreenHeight() * heightRatio);
            posterParams.height = (int) (this.context.getScreenHeight() * heightRatio);
            this.imageHeight = (int) (this.context.getScreenHeight() * heightRatio);
        } else {
            titleParams.width = (int) (this.context.getScreenWidth() * widthRatio);
            nameSurnameParams.width = (int) (this.context.getScreenWidth() * widthRatio);
            posterParams.width = (int) (this.context.getScreenWidth() * widthRatio);
            this.imageWidth = (int) (this.context.getScreenWidth() * widthRatio);
            nameSurnameParams.height = (int) (this.context.getScreenWidth() * heightRatio);
            posterParams.height = (int) (this.context.getScreenWidth() * heightRatio);
            this.imageHeight = (int) (this.context.getScreenWidth() * heightRatio);
        }

        // With an image, the URL is CDN + "/100/WxH/" + image, e.g. ".../100/216x324/a.jpg" for a
        // 216x324 row.
        if (getCasts().get(position).getImage() != null) {
            holder.nameSurname.setVisibility(View.GONE);
            Glide.with(App.getInstance())
                    .load(getCasts().get(position).getCDN() + String.format("/100/%sx%s/%s",
                            this.imageWidth,
                            this.imageHeight,
                            getCasts().get(position).getImage()))
                    .placeholder(R.drawable.placeholder_square)
                    .dontAnimate()
                    .into(holder.poster);
        } else {
            // Without an image, any pending Glide request is cleared first so a late load cannot
            // overwrite the background colour set below.
            holder.nameSurname.setVisibility(View.VISIBLE);
            // A null full name yields an empty string from initials, leaving the overlay blank.
            holder.nameSurname.setText(this.initials(getCasts().get(position).getFullname()));
            Glide.with(App.getInstance()).clear(holder.poster);
            holder.poster.setImageResource(R.color.app_background);
        }

        if (getCasts().get(position).getFullname() != null) {
            holder.title.setText(getCasts().get(position).getFullname());
        }

        // The lambda captures the holder rather than the position, so the position is read when
        // the tap happens.
        holder.itemView.setOnClickListener(view -> this.onCastClick(holder, view));
    }

    // Upper-case initials of the part before the last space and of the last word
    private String initials(String name) {
        if (name == null) {
            return "";
        }

        // Split at the last space: "Anna Maria Lopez" gives "Anna Maria" and "Lopez", so the
        // result is "A L". "Cher" has no space, giving "C".
        String surname = name.contains(" ") ? name.substring(0, name.lastIndexOf(" ")) : name;
        String lastname = name.contains(" ") ? name.substring(name.lastIndexOf(" ") + 1) : "";

        // Edge cases: " Lopez" leaves an empty first part and returns "L"; "Anna " leaves an empty
        // last part and returns "A"; " " returns "".
        if (surname.length() > 0
                && lastname.length() > 0) {
            return surname.substring(0, 1).toUpperCase() + " " + lastname.substring(0, 1).toUpperCase();
        } else if (surname.length() > 0) {
            return surname.substring(0, 1).toUpperCase();
        } else if (lastname.length() > 0) {
            return lastname.substring(0, 1).toUpperCase();
        }

        return "";
    }

    private void onCastClick(CastViewHolder holder, View view) {
        // NO_POSITION occurs while the row is being removed or awaits layout; skipping the tap
        // avoids passing -1 to the listener.
        if (getClickListener() != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            getClickListener().onItemClick(holder.getAdapterPosition());
        }
    }

    private static class CastViewHolder extends RecyclerView.ViewHolder {

        TextView nameSurname;
        ImageView poster;
        TextView title;

        CastViewHolder(View itemView) {
            super(itemView);
            this.nameSurname = itemView.findViewById(R.id.tv_cast_item_name_surname);
            this.poster = itemView.findViewById(R.id.civ_cast_item_poster);
            this.title = itemView.findViewById(R.id.tv_cast_item_title);
        }
    }
}
