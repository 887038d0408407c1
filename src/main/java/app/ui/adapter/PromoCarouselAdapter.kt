/*
 * Feeds a RecyclerView carousel of promoted Content items, inflating item_promo rows and binding
 * each one's poster, logo or title, badges, call-to-action text and favorite toggle. Binding sizes
 * the poster from the screen's shorter side and a density-scaled fixed height, then builds Glide
 * image URLs from the item's cdn prefix. Favorite state lives in a map keyed by content id. Bind
 * seeds it from the item, and the toggle click reads it to choose the add or remove request. Each
 * request's success callback then updates the icon, ContentCache, the listener, analytics and the
 * map. Poster and button-area clicks launch content through contentLauncher with the adapter's
 * activity, loadingView and props.
 */
package app.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.api.AgwApi
import app.base.BaseActivity
import app.core.ContentCache
import managers.AnalyticsTracker
import managers.SessionManager2
import lorravia.statsv3.model.AddToFavorites
import com.bumptech.glide.Glide
import com.ixrerel.blu.android.R
import com.ixrerel.blu.android.application.App
import com.ixrerel.blu.android.enums.ViewType
import com.ixrerel.blu.android.retrofit.model.Content
import com.ixrerel.blu.android.retrofit.model.Exclusive
import com.ixrerel.blu.android.retrofit.model.Props
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw
import com.ixrerel.blu.android.views.LoadingView
import com.google.android.material.snackbar.Snackbar
import java.util.Locale

/**
 * The list is kept by reference, not copied. The activity supplies screen size and hosts
 * snackbars, loadingView and props go to every contentLauncher call, and props also fills the
 * add-to-favorites stats event.
 */
class PromoCarouselAdapter(data: ArrayList<Content>, val activity: BaseActivity,val loadingView: LoadingView,val props: Props,val addFavoriteClickListener : FavoriteClickListener): RecyclerView.Adapter<PromoCarouselAdapter.PromoViewHolder>() {

    private var promos: ArrayList<Content> = data
    /**
     * These fields are shared by all holders and rewritten on every bind just before the poster
     * URL is built, so they hold the last bound item's size.
     */
    private var posterWidth = 0
    private var posterHeight = 0
    private var premiumAllowed: Boolean = false
    /**
     * Maps content id to its current favorite flag. Bind seeds it and the add and remove success
     * callbacks update it, and a favorite tap reads it to decide which request to send.
     */
    private val favoriteStates : HashMap<String,Boolean> = HashMap()

    /**
     * Called from the success callbacks of both favorite requests.
     */
    interface FavoriteClickListener{
        fun onFavoriteChanged(isFavorite:Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_promo, parent, false)
        return PromoViewHolder(view)
    }

    /**
     * Sends the content id through AgwApi.deleteItem. Views and state are touched only inside the
     * callback, so the icon changes after the request succeeds, not on tap.
     */
    private fun requestAddFavorite(activity: BaseActivity, content: Content, favoriteAction: AppCompatImageView) {
        AgwApi.deleteItem(content.id, object : BaseCallbackAgw<Void?> {

            override fun onSuccess(nothing: Void?) {
                favoriteAction.setImageResource(R.drawable.ic_added_fav_circle)
                // Caches the content under its id and marks details as requested; the remove path
                // drops the same cache entry.
                ContentCache.getInstance().contentById[content.getId()] = content
                ContentCache.getInstance().markDetailsRequested()
                addFavoriteClickListener.onFavoriteChanged(true)
                // Setting the entry to true makes the next tap on the same item send the remove
                // request.
                favoriteStates[content.id] = true
                AnalyticsTracker.getInstance().trackEvent(
                    App.getInstance().getString(R.string.action_favorite),
                    App.getInstance().getString(R.string.add_shortcut),
                    content.title,
                    null
                )

                // The stats event describes the widget through props; the content title is the
                // only field taken from the item.
                val addFavorite = AddToFavorites.Builder()
                    .setContentTitle(content.title)
                    .setWidgetId(props.ixName)
                    .setWidgetSubType(props.source)
                    .setWidgetTitle(props.title)
                    .setWidgetType(props.type)
                    .setWidgetUrl(props.url)
                    .build()

                addFavorite.sendAddToFavorites()
            }

            // Shows the server's message when it is non-empty, otherwise the localized
            // unexpected-error text, anchored to the activity's content root. Icon and map are
            // left unchanged, so tapping again sends the same request.
            override fun onFailure(baseResponse: BaseResponseAgw) {
                Snackbar.make(
                    activity.findViewById(android.R.id.content), if (!TextUtils.isEmpty(baseResponse.message))
                        baseResponse.message
                    else
                        App.getInstance().localizedResources.getString(R.string.errorUnexpected), Snackbar.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Counterpart of the add path, sent through AgwApi.updateItem. On success it restores the plus
     * icon, removes the item from ContentCache.contentById, sets the map entry to false and logs
     * the remove event; no stats event is built here.
     */
    private fun requestRemoveFavorite(activity: BaseActivity, content: Content, favoriteAction: AppCompatImageView) {
        AgwApi.updateItem(content.getId(), object : BaseCallbackAgw<Void?> {
            override fun onSuccess(nothing: Void?) {
                favoriteAction.setImageResource(R.drawable.ic_plus_white_circle)
                ContentCache.getInstance().markDetailsRequested()
                ContentCache.getInstance().contentById.remove(content.getId())
                addFavoriteClickListener.onFavoriteChanged(true)
                favoriteStates[content.id] = false
                AnalyticsTracker.getInstance().trackEvent(
                    App.getInstance().getString(R.string.action_favorite),
                    App.getInstance().getString(R.string.remove_shortcut),
                    content.title,
                    null
                )

            }

            // Same message fallback as the add failure.
            override fun onFailure(baseResponse: BaseResponseAgw) {
                Snackbar.make(
                    activity.findViewById(android.R.id.content),  if (!TextUtils.isEmpty(baseResponse.message))
                        baseResponse.message
                    else
                        App.getInstance().localizedResources.getString(R.string.errorUnexpected)
                    , Snackbar.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * An empty list yields 0, so onBindViewHolder is never called while the size is zero and the
     * modulo there cannot divide by zero.
     */
    override fun getItemCount(): Int {
        return if (promos.isEmpty()) 0 else promos.size
    }

    override fun onBindViewHolder(holder: PromoViewHolder, i: Int) {
        // Because the count equals the list size, i stays below it and the modulo returns i
        // unchanged; with 3 items, position 2 maps to index 2.
        val promo = promos[i % promos.size]
        holder.bind(promo)
    }

    /**
     * Inner so it can reach the adapter's activity, props, shared size fields and favorite map.
     * Views are looked up once per inflated row and reused across binds.
     */
    inner class PromoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val poster: ImageView = itemView.findViewById<View>(R.id.iv_item_promo_poster) as ImageView
        private val buttonArea: LinearLayout = itemView.findViewById<View>(R.id.ll_item_promo_button_area) as LinearLayout
        private val playText: TextView = itemView.findViewById<View>(R.id.btn_play_text) as TextView
        private val title: TextView = itemView.findViewById<View>(R.id.tv_item_promo_title) as TextView
        private val badge: TextView = itemView.findViewById<View>(R.id.tv_item_promo_badge) as TextView
        private val logo = itemView.findViewById<View>(R.id.iv_item_promo_logo) as AppCompatImageView
        private val favoriteAction = itemView.findViewById<View>(R.id.iv_item_promo_favorite_action) as AppCompatImageView
        private val discoveryLogo = itemView.findViewById<View>(R.id.iv_discovery_logo) as ImageView
        private val contentBadgeIcon = itemView.findViewById<View>(R.id.iv_content_badge) as ImageView
        private val contentBadgeText = itemView.findViewById<View>(R.id.tv_content_badge) as TextView
        private val rightIcon = itemView.findViewById<View>(R.id.iv_icon_right) as AppCompatImageView
        private val playIcon = itemView.findViewById<View>(R.id.iv_play_icon) as AppCompatImageView
        private val announcement = itemView.findViewById<View>(R.id.tv_item_promo_announcement) as TextView
        private val description = itemView.findViewById<View>(R.id.tv_item_desc) as TextView

        fun bind(promo: Content) {
            // the parsed value is not used; the height below is fixed
            java.lang.Float.parseFloat(App.getInstance().getString(R.string.promoHeight))

            val poster = promo.image

            // The cast requires the poster's parent in item_promo to be a RelativeLayout; any
            // other parent throws ClassCastException.
            val posterParams = this.poster.layoutParams as RelativeLayout.LayoutParams

            // The shorter screen side becomes the width. A 1080x1920 screen and a 1920x1080 screen
            // both give 1080, so the width does not change with rotation.
            if (activity.screenWidth > activity.screenHeight) {
                posterParams.width = activity.screenHeight
                posterWidth = activity.screenHeight
            } else {
                posterParams.width = activity.screenWidth
                posterWidth = activity.screenWidth
            }

            // Converts a fixed dp height to pixels, rounding by adding 0.5 before truncating. At
            // density 2.0 a phone gets 412*2+0.5 = 824.5, which becomes 824, and a tablet gets
            // 1104. Only tablets show the description.
            val scale = activity.resources.displayMetrics.density

            if (!App.getInstance().isTablet) {
                posterHeight = (412 * scale + 0.5f).toInt()
                description.visibility = View.GONE
            } else {
                posterHeight = (552 * scale + 0.5f).toInt()
                description.text = promo.description
                description.visibility = View.VISIBLE
            }
            // Each bind overwrites the entry with the item's own flag, so the !! just below always
            // finds the key.
            favoriteStates[promo.id] = promo.isFavorite

            if (favoriteStates[promo.id]!!) {
                favoriteAction.setImageResource(R.drawable.ic_added_fav_circle)
            } else {
                favoriteAction.setImageResource(R.drawable.ic_plus_white_circle)
            }


            // An empty logo path falls back to the plain title; otherwise the logo is loaded with
            // 0x0 in the size segment of the URL.
            if (TextUtils.isEmpty(promo.imageLogo)) {
                title.visibility = View.VISIBLE
                logo.visibility = View.GONE
                title.text = promo.title
            } else {
                title.visibility = View.GONE
                logo.visibility = View.VISIBLE
                Glide.with(App.getInstance())
                    .load(promo.cdn + String.format("/100/%sx%s/%s", 0, 0, promo.imageLogo))
                    .into(logo)
            }

            if (!TextUtils.isEmpty(promo.announcement)) {
                announcement.text = promo.announcement
                announcement.visibility = View.VISIBLE
            } else {
                announcement.visibility = View.GONE
            }

            // Trailer items only change the button text; the branches below also set which of
            // playIcon, favoriteAction and rightIcon are visible.
            if (promo.isPromoTrailer) {
                playText.setText(R.string.content_trailer_watch)
            } else {
                // Page items show the arrow icon and hide play and favorite; Live items hide
                // favorite and the arrow but keep play.
                if (promo.getContentType() == "Page") {
                    playText.setText(R.string.content_discover_collection)
                    playIcon.visibility = View.GONE
                    favoriteAction.visibility = View.GONE
                    rightIcon.visibility = View.VISIBLE
                }else if (promo.getContentType() == "Live") {
                    playText.setText(R.string.content_live_watch)
                    favoriteAction.visibility = View.GONE
                    rightIcon.visibility = View.GONE
                    playIcon.visibility = View.VISIBLE
                }else {
                    playText.setText(R.string.content_detail_watch)
                    favoriteAction.visibility = View.VISIBLE
                    rightIcon.visibility = View.GONE
                    playIcon.visibility = View.VISIBLE
                }
            }


            // The URL has the shape cdn + /100/{width}x{height}/{image}. On a portrait phone 1080
            // pixels wide at density 2.0, it becomes cdn/100/1080x824/image.
            Glide.with(App.getInstance())
                .load(promo.cdn + String.format("/100/%sx%s/%s", posterWidth, posterHeight, poster))
                .into(this.poster)

            applyDiscoveryLogo(promo, discoveryLogo)
            bindBadge(promo, contentBadgeIcon, contentBadgeText)

            // A badge from ContentCache.secondaryContentById overrides the item's own badge
            // whenever an entry exists for this id.
            val badge = if (ContentCache.getInstance().secondaryContentById.containsKey(promo.id)) {
                ContentCache.getInstance().secondaryContentById[promo.id]!!.badge
            } else {
                promo.badge
            }

            if (badge != null && !TextUtils.isEmpty(badge.text)) {
                // The badge is visible only when premiumAllowed is true and at least one of these
                // holds: the item is not SVOD, it is not TVOD, or the session user is not allowed.
                this.badge.visibility = if (premiumAllowed && (!promo.isSVOD || !promo.isTVOD || !SessionManager2.getInstance().user.isAllowed)) View.VISIBLE else View.GONE
                this.badge.text = badge.text
            } else {
                this.badge.visibility = View.GONE
            }

            // Launches straight from the bound item, then logs a carousel click. Its action label
            // comes from the content type, compared case-insensitively. MovieContainer and Movie
            // share one label, SerieContainer and Episode share another, and any other type gets a
            // third.
            this.poster.setOnClickListener {
                promo.contentLauncher(activity, false, false,false,loadingView,null,props)
                var action = ""
                when {
                    promo.contentType.lowercase() == "MovieContainer".lowercase() -> {
                        action ="Film"
                    }
                    promo.contentType.lowercase() == "SerieContainer".lowercase() -> {
                        action ="Dizi"
                    }
                    promo.contentType.lowercase() == "Movie".lowercase() -> {
                        action ="Film"
                    }
                    promo.contentType.lowercase() == "Episode".lowercase() -> {
                        action ="Dizi"
                    } else -> {
                        action ="Diger"
                    }
                }
                AnalyticsTracker.getInstance().trackEvent(
                    App.getInstance().getString(R.string.action_carousel_click),
                    action,
                    promo.title,
                    null
                )
            }

            // Fetches fresh details by id and launches those. It copies the trailer flag from the
            // bound item and passes true as the fourth launcher argument, where the poster click
            // passes false. A failed fetch does nothing.
            this.buttonArea.setOnClickListener {
                AgwApi.getContentDetail(promo.id, object : BaseCallbackAgw<Content> {
                    override fun onSuccess(content: Content) {
                        content.isPromoTrailer = promo.isPromoTrailer
                        content.contentLauncher(activity, false, false,true,loadingView,null,props)
                    }

                    override fun onFailure(baseResponse: BaseResponseAgw) {

                    }
                })
            }

            this.favoriteAction.setOnClickListener{
                // The entry exists because bind stored it before setting this listener. True sends
                // the remove request, false sends the add request.
                if (favoriteStates[promo.id]!!)
                   requestRemoveFavorite(activity,promo, favoriteAction)
                else
                   requestAddFavorite(activity,promo, favoriteAction)
            }

            applyLayoutVisibility(promo, buttonArea)
        }
    }


    /**
     * Shows the button area for MovieContainer, SerieContainer, Page and Live items and hides it
     * for every other type.
     */
    private fun applyLayoutVisibility(promo: Content, buttonArea: LinearLayout) {
        if ((promo.contentType == "MovieContainer" || promo.contentType == "SerieContainer" || promo.contentType == "Page" ||promo.contentType == "Live")) {
            buttonArea.visibility = View.VISIBLE
        } else if (promo.contentType == "Live") {
            buttonArea.visibility = View.VISIBLE
        } else {
            buttonArea.visibility = View.GONE
        }
    }

    /**
     * Picks one badge by first match: coming-soon view type, then a text badge whose type is not
     * "new", then the two exclusive values, then a "new" text badge; otherwise both views are
     * hidden. Each shown case uses the _ar drawable when the session region is "mena" and the _tr
     * drawable otherwise.
     */
    private fun bindBadge(promo: Content, contentBadgeIcon: ImageView, contentBadgeText: TextView) {
        if (promo.viewType != null && promo.viewType == ViewType.COMING_SOON) {
            contentBadgeIcon.visibility = View.GONE
            contentBadgeText.visibility = View.VISIBLE
            // The coming-soon text and the badge texts below are uppercased with the default
            // locale.
            contentBadgeText.text = App.getInstance().getString(R.string.coming_soon).uppercase(Locale.getDefault())
            if ("mena" == SessionManager2.getInstance().clientInfo.getRegion()) {
                contentBadgeText.setBackgroundResource(R.drawable.promo_badge_bg_90_ar)
            } else {
                contentBadgeText.setBackgroundResource(R.drawable.promo_badge_bg_90_tr)
            }
        } else if (promo.badge != null && !TextUtils.isEmpty(promo.badge.text) && promo.badge.type != "new") {
            contentBadgeIcon.visibility = View.GONE
            contentBadgeText.visibility = View.VISIBLE
            contentBadgeText.text = promo.badge.text.uppercase(Locale.getDefault())
            if ("mena" == SessionManager2.getInstance().clientInfo.getRegion()) {
                contentBadgeText.setBackgroundResource(R.drawable.promo_badge_bg_80_ar)
            } else {
                contentBadgeText.setBackgroundResource(R.drawable.promo_badge_bg_80_tr)
            }
        }else if (promo.exclusive != null && promo.exclusive ==  Exclusive.ONLYBLUTV.toString()) {
            contentBadgeIcon.visibility = View.VISIBLE
            contentBadgeText.visibility = View.GONE

            if ("mena" == SessionManager2.getInstance().clientInfo.getRegion()) {
                contentBadgeIcon.setImageResource(R.drawable.sadece_brivolor_promo_ar)
            } else {
                contentBadgeIcon.setImageResource(R.drawable.sadece_brivolor_promo_tr)
            }

        } else if (promo.exclusive != null && promo.exclusive ==  Exclusive.YES.toString()) {
            contentBadgeIcon.visibility = View.VISIBLE
            contentBadgeText.visibility = View.GONE

            if ("mena" == SessionManager2.getInstance().clientInfo.getRegion()) {
                contentBadgeIcon.setImageResource(R.drawable.brivolor_ozel_yapim_promo_ar)
            } else {
                contentBadgeIcon.setImageResource(R.drawable.brivolor_ozel_yapim_promo_tr)
            }

        } else if (promo.badge != null && !TextUtils.isEmpty(promo.badge.text) && promo.badge.type == "new") {
            contentBadgeIcon.visibility = View.GONE
            contentBadgeText.visibility = View.VISIBLE
            contentBadgeText.text = promo.badge.text.uppercase(Locale.getDefault())
            if ("mena" == SessionManager2.getInstance().clientInfo.getRegion()) {
                contentBadgeText.setBackgroundResource(R.drawable.promo_badge_41_bg_ar)
            } else {
                contentBadgeText.setBackgroundResource(R.drawable.promo_badge_41_bg_tr)
            }
        } else {
            contentBadgeIcon.visibility = View.GONE
            contentBadgeText.visibility = View.GONE
        }
    }

    /**
     * A genres text containing "D+ Originals" takes precedence over a channel titled "discovery".
     * Both cases load an image path from the session config, prefixed with its serviceImageUrl and
     * sized 0x0.
     */
    private fun applyDiscoveryLogo(promo: Content, discoveryLogo: ImageView) {
        if (promo.genres != null && promo.genres.length > 0 && promo.genres.contains("D+ Originals")) {
            discoveryLogo.visibility = View.VISIBLE
            Glide.with(App.getInstance())
                .load(SessionManager2.getInstance().config.serviceImageUrl + String.format("/100/%sx%s/%s", 0, 0, SessionManager2.getInstance().config.discoveryOriginalsImageUrl))
                .into(discoveryLogo)
        } else if (promo.channel != null && promo.channel.title == "discovery") {
            discoveryLogo.visibility = View.VISIBLE
            Glide.with(App.getInstance())
                .load(SessionManager2.getInstance().config.serviceImageUrl + String.format("/100/%sx%s/%s", 0, 0, SessionManager2.getInstance().config.discoveryPlusImageUrl))
                .into(discoveryLogo)
        } else {
            discoveryLogo.visibility = View.GONE
        }
    }
}
