/*
 * Binds a list of Content items into genre cards. Each poster is sized from string resources and
 * the screen orientation, and its image is loaded from a CDN URL that embeds that pixel size.
 * onBindViewHolder casts the holder to GenreViewHolder and hands it to bindItem. bindItem stores
 * the computed size in the itemWidth and itemHeight fields before building the URL. Clicks go to
 * the inherited clickListener with the holder's position at click time.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import com.bumptech.glide.Glide
import com.ixrerel.blu.android.R
import com.ixrerel.blu.android.application.App
import com.ixrerel.blu.android.retrofit.model.Content
import com.ixrerel.blu.android.utils.RetryPolicy
import app.util.DensityHelper

class GenreCategoriesAdapter(
    val data: ArrayList<Content>,
    private val screen: BaseActivity
) : ContentMenuAdapter() {

    /**
     * Last computed poster size in pixels, shared by all rows and overwritten on every bind; the
     * image URL reads these values.
     */
    private var itemWidth = 0
    private var itemHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GenreViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_genre_categories, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val genreViewHolder = holder as GenreViewHolder
        bindItem(genreViewHolder, position)
    }

    fun bindItem(holder: GenreViewHolder, position: Int) {
        val content = data[position]
        val posterRatio = App.getInstance().getString(R.string.landscapeGenrePosterRatio).toFloat()
        // This is a multiplier, not pixels: twice the image width plus one padding. Values of 0.2
        // and 0.01 give 0.41, so a 1080-pixel-high landscape screen yields a 442-pixel poster.
        val itemWidth =
            App.getInstance().getString(R.string.contentImageWidth).toFloat() * 2 + App.getInstance()
                .getString(R.string.contentPadding).toFloat()
        val itemHeight = itemWidth * posterRatio
        val spacingSize: Float = DensityHelper.getInstance().dpToPx(
            App
                .getInstance()
                .localizedResources
                .getString(R.string.contentPadding)
                .toFloat()
        )
        val layoutParams = holder.poster.layoutParams
        // adjust poster layoutParams
        if (screen.screenWidth > screen.screenHeight) {
            // In landscape both dimensions scale off screen height, and the truncated pixel
            // results are saved so that the URL matches the view.
            layoutParams.width = (screen.screenHeight * itemWidth).toInt()
            this.itemWidth = layoutParams.width
            layoutParams.height = (screen.screenHeight * itemHeight).toInt()
            this.itemHeight = layoutParams.height
        } else {
            // The width is doubled and then divided by RetryPolicy.maxRetries. Integer division
            // truncates before the spacing is subtracted.
            this.itemWidth = (App.getInstance().screenWidth - App.getInstance().dpToPx(
                App.getInstance().pxToDp(
                    R.dimen.margin16
                )
            )) * 2 / RetryPolicy.maxRetries - spacingSize.toInt()
            // Height is derived from the already truncated width times the poster ratio, keeping
            // the view and URL sizes consistent.
            layoutParams.width = this.itemWidth
            layoutParams.height = (this.itemWidth * posterRatio).toInt()
            this.itemHeight = layoutParams.height
        }
        // bind data
        holder.title.text = content.title
        // The URL is the CDN base, then /100/, then width x height, then the landscape image name.
        // For example, 442 and 248 give /100/442x248/ before the name.
        Glide.with(App.getInstance())
            .load(
                content.cdn + String.format(
                    "/100/%sx%s/%s",
                    this.itemWidth,
                    this.itemHeight,
                    content.imageLandscape
                )
            )
            .into(holder.poster)
        // forward clicks to the click listener
        holder.itemView.setOnClickListener { view: View? -> handleItemClick(this, holder, view) }
    }

    class GenreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_genre_name)
        private var card: ConstraintLayout = itemView.findViewById(R.id.cl_card)
        val poster: ImageView = itemView.findViewById(R.id.iv_genre_poster)

    }

    companion object {
        private fun handleItemClick(
            adapter: GenreCategoriesAdapter,
            holder: GenreViewHolder,
            view: View?
        ) {
            // Position is re-read at click time, and the click is dropped when the holder no
            // longer maps to an item.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) adapter.clickListener?.onItemClick(
                holder.adapterPosition
            )
        }
    }
}
