/*
 * Shows a grid of profile avatars and lets the user pick at most one. Each avatar's own selected
 * flag decides whether its image gets a border, and selectedPosition remembers the last picked row
 * so a new tap can clear it. Taps change the flags through setAvatarSelected, which asks
 * RecyclerView to rebind the affected rows, so their images reload with or without the border. The
 * listener hears every pick and un-pick. setAvatars and setListener must both be called before the
 * list is shown and tapped.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.models.ProfileAvatar;
import com.ixrerel.blu.android.utils.UiHelper;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import managers.SessionManager2;

import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AvatarSelectListener {
        void onAvatarSelected(ProfileAvatar profileAvatar, boolean isSelected);
    }

    /**
     * Stays null until setAvatars is called. Selection lives on each ProfileAvatar's own selected
     * flag, not in a separate set.
     */
    private List<ProfileAvatar> avatars;
    /**
     * Index of the last selected row, or -1 if none has been picked yet. Deselecting by tapping
     * the selected avatar leaves it unchanged, so tapping that same avatar again goes through the
     * equal-position branch in the click handler.
     */
    private int selectedPosition = -1;
    private int newPosition = -1;
    private Context context;
    private AvatarSelectListener listener;

    public AvatarAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both give 0, so the adapter is safe to attach before
        // setAvatars.
        return avatars != null && avatars.size() > 0 ? avatars.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindAvatar((AvatarHolder) holder, position);
    }

    /**
     * Requests a 340x340 image, circle-cropped by Glide. The custom target then wraps the bitmap
     * so that selected avatars get a bordered circle. It also installs the tap handler that moves
     * the selection.
     */
    private void bindAvatar(AvatarHolder holder, int position) {

        // The path appended to the service image URL looks like "/100/340x340/<imageSrc>".
        Glide.with(context).asBitmap().load(SessionManager2.getInstance().getConfig().getServiceImageUrl() +
                String.format("/100/%sx%s/%s", 340,
                        340, getAvatars().get(position).getImageSrc()
                )).circleCrop().into(new BitmapImageViewTarget(holder.avatarImage) {
            @Override
            protected void setResource(Bitmap resource) {

                // Returns early on a null bitmap, so the view keeps whatever drawable it already
                // had.
                if (resource == null)
                    return;

                RoundedBitmapDrawable roundedBitmapDrawable;
                // The selected flag is read when the image arrives, not when the bind starts. A
                // rebind caused by notifyItemChanged therefore shows the current state.
                if (getAvatars().get(position).isSelected())
                    roundedBitmapDrawable = RoundedBitmapDrawableFactory
                            .create(context.getResources(), UiHelper.makeCircularBitmapWithBorder(resource, context));
                else
                    roundedBitmapDrawable = RoundedBitmapDrawableFactory
                            .create(context.getResources(), resource);

                roundedBitmapDrawable.setCircular(true);
                holder.avatarImage.setImageDrawable(roundedBitmapDrawable);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the already-selected avatar only un-picks it and reports false. Note
                // that `position` is the position captured at bind time.
                if (getAvatars().get(position).isSelected()) {
                    setAvatarSelected(selectedPosition, false, getAvatars().get(position));
                    listener.onAvatarSelected(getAvatars().get(position), false);
                    return;
                } else if (selectedPosition >= 0) {

                    // A different avatar was selected before, so clear it first; this keeps at
                    // most one avatar flagged.
                    setAvatarSelected(selectedPosition, false, getAvatars().get(selectedPosition));
                }

                // Uses the holder's current adapter position, which can differ from the captured
                // `position` if rows moved since binding.
                newPosition = holder.getAdapterPosition();
                //if last selected item is same with the current item
                if (selectedPosition == newPosition) {
                    setAvatarSelected(newPosition, !getAvatars().get(newPosition).isSelected(),
                            getAvatars().get(newPosition));
                    selectedPosition = newPosition;
                    listener.onAvatarSelected(getAvatars().get(position), true);
                } else {
                    selectedPosition = newPosition;
                    setAvatarSelected(newPosition, true, getAvatars().get(newPosition));
                    listener.onAvatarSelected(getAvatars().get(position), true);

                }
            }
        });

    }

    /**
     * Sets the model flag, then notifies with the avatar as payload. The adapter does not override
     * the payload overload of onBindViewHolder, so the row gets a full rebind through bindAvatar.
     */
    public void setAvatarSelected(int position, boolean isSelected, ProfileAvatar profileAvatar) {
        profileAvatar.setSelected(isSelected);
        notifyItemChanged(position, profileAvatar);
    }

    public List<ProfileAvatar> getAvatars() {
        return avatars;
    }

    public void setListener(AvatarSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AvatarHolder(LayoutInflater.from(context).inflate(R.layout.item_profile_avatar,
                parent, false));
    }


    private static class AvatarHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView avatarImage;

        AvatarHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.avatarLyt);
            avatarImage = itemView.findViewById(R.id.iv_avatar);


        }
    }

    /**
     * Only stores the list and does not notify RecyclerView. The caller must trigger a refresh
     * after replacing it.
     */
    public void setAvatars(List<ProfileAvatar> avatars) {
        this.avatars = avatars;
    }
}
