/*
 * Shows a list of family members as circular tiles: a downloaded avatar when the member has an
 * image, otherwise a tinted circle with a short name or child icon, plus a full name cut to 15
 * characters and lock, add and edit markers. bindMember sets each view's visibility in a fixed
 * sequence, and later blocks overwrite what earlier ones set, so the child, add-member and edit
 * blocks decide the final state. Taps on the tile and on the edit area go to a
 * MemberActionListener. The member list must be supplied through setMembers before addMembers or
 * binding is used.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.models.FamilyMember;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import managers.SessionManager2;

import java.util.List;

public class FamilyMemberAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so changes made by the caller to the same list show up here;
     * null until setMembers is called.
     */
    private List<FamilyMember> members;
    private MemberActionListener listener;
    private Context context;

    public FamilyMemberAdapter(Context context) {
        this.context = context;
    }

    private boolean isRtl() {
        // 1 is the value of View.LAYOUT_DIRECTION_RTL; the direction comes from the app's
        // localized resources rather than from the item view.
        return App.getInstance().getLocalizedResources().getConfiguration().getLayoutDirection() == 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int n) {
        this.bindMember((MemberViewHolder)viewHolder, n);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int n) {
		return new MemberViewHolder(LayoutInflater.from((Context)this.context).inflate(R.layout.item_family_member,viewGroup, false));
    }

    private void bindMember(final MemberViewHolder memberViewHolder, final int n) {
		String[] arrstring;
		String string2;
		// Child members never show a short name, even when one is set.
		if( this.getMembers().get(n).getShortName() != null && ! this.getMembers().get(n).isChild()) {
			string2 = this.getMembers().get(n).getShortName();
			memberViewHolder.shortName.setText((CharSequence)string2);
		}else{
			memberViewHolder.shortName.setText(null);
			memberViewHolder.shortName.setVisibility(View.GONE);			
		}
        if (this.getMembers().get(n).getImage() != null) {
            // Builds a fixed 340x340 request from the configured image service, e.g. image "a.jpg"
            // gives base + "/100/340x340/a.jpg".
            String string3 = SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", 340, 340, this.getMembers().get(n).getImage());
            memberViewHolder.shortName.setVisibility(View.GONE);
			memberViewHolder.avatarImage.setVisibility(View.VISIBLE);
			memberViewHolder.childIcon.setVisibility(View.GONE);
			// Clears the tinted circle background so the avatar is drawn without it.
			memberViewHolder.memberLayout.setBackground(null);
            ((RequestBuilder)Glide.with(this.context)
					.asBitmap().load(string3)
                    .circleCrop()).into(new BitmapImageViewTarget(memberViewHolder.avatarImage) {

                @Override
                protected void setResource(Bitmap bitmap) {
                    // Besides Glide's circleCrop, the bitmap is wrapped in a circular drawable
                    // before it is put in the view.
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(FamilyMemberAdapter.this.context.getResources(), bitmap);
                    roundedBitmapDrawable.setCircular(true);
					memberViewHolder.avatarImage.setImageDrawable(roundedBitmapDrawable);	
                }
            });
        } else {
			memberViewHolder.avatarImage.setVisibility(View.GONE);
			// The profile index selects a color from the child or adult palette, so it must be
			// within the array's bounds and each entry must be a color string that
			// Color.parseColor accepts, or binding throws.
			arrstring = this.context.getResources().getStringArray(R.array.colors_child);
			String[] arrstring2 = this.context.getResources().getStringArray(R.array.colors_adult);
			memberViewHolder.memberLayout.setBackground(ContextCompat.getDrawable((Context)this.context, (int)R.drawable.circle_member_bg));
			if (this.getMembers().get(n).isChild()) {
				ViewCompat.setBackgroundTintList((View)memberViewHolder.memberLayout, (ColorStateList)ColorStateList.valueOf((int)Color.parseColor((String)arrstring[this.getMembers().get(n).getProfileIndex()])));
			} else {
				ViewCompat.setBackgroundTintList((View)memberViewHolder.memberLayout, (ColorStateList)ColorStateList.valueOf((int)Color.parseColor((String)arrstring2[this.getMembers().get(n).getProfileIndex()])));
			}
        }
		if( this.getMembers().get(n).getFullName() != null) {
			memberViewHolder.fullName.setVisibility(View.VISIBLE);
			// Names longer than 15 characters are cut to 15 plus an ellipsis, e.g. "Alexandra
			// Johnson" becomes "Alexandra Johns…"; add-member tiles keep their full text.
			if( this.getMembers().get(n).getFullName().length() > 15 && ! this.getMembers().get(n).isAddMember()) {
				if (this.isRtl()) {
					// In RTL the ellipsis is placed at the start of the string instead of the end.
					memberViewHolder.fullName.setText((CharSequence)(( (Object)((char) '\u2026') + "") + this.getMembers().get(n).getFullName().substring(0, 15)));
				} else {
					memberViewHolder.fullName.setText((CharSequence)(this.getMembers().get(n).getFullName().substring(0, 15) + ( (Object)((char) '\u2026') + "")));
				}
			}else{
				memberViewHolder.fullName.setText( this.getMembers().get(n).getFullName() );
			}
		} else {
			memberViewHolder.fullName.setVisibility(View.GONE);
		}
		if(this.getMembers().get(n).isLocked()) {
			memberViewHolder.lockedIcon.setVisibility(View.VISIBLE);
		} else {
			memberViewHolder.lockedIcon.setVisibility(View.GONE);
		}
		if( this.getMembers().get(n).isChild()) {
			memberViewHolder.childIcon.setVisibility(View.VISIBLE);
			memberViewHolder.shortName.setVisibility(View.GONE);
			memberViewHolder.shortName.setText(null);
		} else {
			memberViewHolder.childIcon.setVisibility(View.GONE);		
			memberViewHolder.shortName.setVisibility(View.VISIBLE);
		}
		// Profile index 0 gets the colored child logo and higher indexes get the white one; a
		// negative index leaves whatever icon the recycled view already had.
		if( this.getMembers().get(n).isChild() && this.getMembers().get(n).getProfileIndex() == 0) {
			memberViewHolder.childIcon.setImageResource(R.drawable.child_logo_colored);
		}else if( this.getMembers().get(n).isChild() && this.getMembers().get(n).getProfileIndex() > 0) {
			memberViewHolder.childIcon.setImageResource(R.drawable.child_logo_white);
		}
		// Runs after the child block, so an add tile hides the child icon and short name, and its
		// fixed tint replaces the palette tint chosen earlier.
		if( this.getMembers().get(n).isAddMember()) {
			memberViewHolder.childIcon.setVisibility(View.GONE);			
			memberViewHolder.shortName.setVisibility(View.GONE);
			memberViewHolder.addIcon.setVisibility(View.VISIBLE);
			ViewCompat.setBackgroundTintList((View)memberViewHolder.memberLayout, (ColorStateList)ColorStateList.valueOf((int)ContextCompat.getColor((Context)this.context, (int)R.color.member_add_bg)));
		} else {
			memberViewHolder.shortName.setVisibility(View.VISIBLE);			
			memberViewHolder.addIcon.setVisibility(View.GONE);
		}		
		// In edit mode the lock indicator moves from lockedIcon to lockedWhenEditIcon, which sits
		// with the edit overlay.
		if( this.getMembers().get(n).isEdit() && ! this.getMembers().get(n).isAddMember()) {
			memberViewHolder.editLayout.setVisibility(View.VISIBLE);			
			memberViewHolder.lockedIcon.setVisibility(View.GONE);			
			if(this.getMembers().get(n).isLocked()) {
				memberViewHolder.lockedWhenEditIcon.setVisibility(View.VISIBLE);
			} else {
				memberViewHolder.lockedWhenEditIcon.setVisibility(View.GONE);
			}
		} else {
			memberViewHolder.editLayout.setVisibility(View.GONE);
			memberViewHolder.lockedWhenEditIcon.setVisibility(View.GONE);			
		}
		// Both listeners keep the bind-time position n and look up the member at click time.
		memberViewHolder.memberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FamilyMemberAdapter.this.listener.onMemberClick(FamilyMemberAdapter.this.getMembers().get(n));
			}
		});
		memberViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Edit events are only sent while the member is still in edit state when the tap
				// happens.
				if( FamilyMemberAdapter.this.getMembers().get(n).isEdit()) {
					FamilyMemberAdapter.this.listener.onMemberEdit(FamilyMemberAdapter.this.getMembers().get(n));
				}
			}
		});
    }

    /**
     * Appends to the current list, which must already be set, and then refreshes every row.
     */
    public void addMembers(List<FamilyMember> list) {
        this.members.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the shared list in place; unlike addMembers it sends no change notification.
     */
    public void clearMembers() {
        this.members.clear();
    }

    public List<FamilyMember> getMembers() {
        return this.members;
    }

    public void setMembers(List<FamilyMember> list) {
        this.members = list;
    }

    public void setListener(MemberActionListener memberActionListener) {
        this.listener = memberActionListener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if (this.members != null && this.members.size() > 0) {
            return this.members.size();
        }
        return 0;
    }

    public static interface MemberActionListener {
        public void onMemberClick(FamilyMember member);

        public void onMemberEdit(FamilyMember member);
    }

    /**
     * Caches the views of item_family_member so that binding does not repeat the lookups.
     */
    private static class MemberViewHolder
    extends RecyclerView.ViewHolder {
        AppCompatTextView fullName;
        AppCompatTextView shortName;
        RelativeLayout memberLayout;
        RelativeLayout editLayout;
        ImageView lockedIcon;
        ImageView lockedWhenEditIcon;
        ImageView childIcon;
        ImageView addIcon;
        ImageView avatarImage;
        MemberViewHolder(View view) {
            super(view);
            this.fullName = (AppCompatTextView)view.findViewById(R.id.member_full_name);
            this.shortName = (AppCompatTextView)view.findViewById( R.id.member_short_name);
			this.memberLayout = (RelativeLayout)view.findViewById( R.id.memberLyt);
            this.editLayout = (RelativeLayout)view.findViewById( R.id.editLyt);
			this.lockedIcon = (ImageView)view.findViewById( R.id.member_locked);
            this.lockedWhenEditIcon = (ImageView)view.findViewById( R.id.member_locked_when_edit);
            this.childIcon = (ImageView)view.findViewById( R.id.iv_member_child);        
			this.addIcon = (ImageView)view.findViewById(R.id.iv_member_add);        
            this.avatarImage = (ImageView)view.findViewById( R.id.avatarImageView);        
		}
    }

}
