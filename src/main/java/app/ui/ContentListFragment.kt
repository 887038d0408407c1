/*
 * Shows a paged grid of posters for one genre and content type, loading the pages through AgwApi.
 * newInstance stores the path, genre and content type as arguments, and onCreateView reads them
 * back before any request is made. The first successful response creates the PosterAdapter, and
 * later responses append to it, while offset and loading track the page position and block
 * overlapping requests. A shared FilterViewModel drives reloads: a new filter clears the list and
 * requests from index 0, and a reset only clears it. The scroll listener asks for the next page
 * when the last item becomes visible.
 */
package app.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.api.AgwApi
import app.databinding.ContentListBinding
import app.ui.adapter.PosterAdapter
import app.viewmodel.FilterViewModel
import lorravia.userhistory.model.delivery.UserWidget
import com.ixrerel.blu.android.enums.FilterType
import com.ixrerel.blu.android.retrofit.model.Category
import com.ixrerel.blu.android.retrofit.model.Content
import com.ixrerel.blu.android.retrofit.model.Props
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw
import com.ixrerel.blu.android.utils.RetryPolicy
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsGridLayoutManager

class ContentListFragment : BaseFragment() {

    companion object Factory {
        // Argument keys read back in onCreateView.
        private const val EXTRA_PATH = "extra.path"
        private const val EXTRA_GENRE = "extra.genre"
        private const val EXTRA_CONTENT_TYPE = "extra.contentType"

        fun newInstance(genre: String, contentType: String, path: String,): ContentListFragment {
            return ContentListFragment().apply {
                arguments = bundleOf(
                    EXTRA_PATH to path,
                    EXTRA_GENRE to genre,
                    EXTRA_CONTENT_TYPE to contentType
                )
            }
        }
    }
    /**
     * These three stay unset if the fragment has no arguments, and any later request would then
     * throw UninitializedPropertyAccessException, so instances should come from newInstance.
     */
    private lateinit var genre: String
    private lateinit var path: String
    private lateinit var contentType: String
    private lateinit var binding: ContentListBinding
    /**
     * Created on the first successful response and kept across view recreation; isInitialized
     * checks decide between first load and append.
     */
    lateinit var contentAdapter: PosterAdapter
    /**
     * Stays empty until the filter observer fires, and scroll requests fall back to LAST_ADDED
     * while it is empty.
     */
    private var selectedFilter = ""
    /**
     * True while a request is pending or once every item is loaded; the scroll listener requests a
     * page only when this is false.
     */
    private var loading = false
    /**
     * Start index of the newest page request, raised by 30 on each scroll trigger.
     */
    private var offset = 0
    private var pageSize = 30



    private val viewModel: FilterViewModel by activityViewModels()

    override fun getScreenName(): String {
        // Overriding it with empty String
        return ""
    }
    /**
     * For example, MOVIE_CONTAINER with path "/x" yields "/filmler/x", and unknown types ignore
     * path entirely.
     */
    private fun buildContentPath(contentType: String): String {
        return when (contentType) {
            UserWidget.WidgetType.MOVIE_CONTAINER.value -> {
                // Movie content path
                StringBuilder().append("/filmler").append(path).toString()
            }
            UserWidget.WidgetType.SERIE_CONTAINER.value -> {
                // Series content path
                StringBuilder().append("/diziler").append(path).toString()
            }
            else -> {
                // Other content types have no path
                "" // Returning an empty string for other content types
            }
        }
    }
    /**
     * Always restarts at index 0 with a fixed "30", whatever offset holds.
     */
    private fun requestPage(filter: String) {
        fetchContents(contentType, genre, buildContentPath(contentType), filter, "30", 0)
    }

    private fun fetchContents(contentType: String, genre: String, path: String, filter: String, endIndex: String, startIndex: Int) {
        AgwApi.getGenreCategory(contentType, genre, path, filter, endIndex, startIndex.toString(),object : BaseCallbackAgw<Category?> {
            override fun onSuccess(response: Category?) {
                response?.let { category ->
                    // If the adapter hasn't been created yet, initialize it
                    if (!::contentAdapter.isInitialized) {
                        contentAdapter = PosterAdapter(baseActivity, category.data.models, null).apply {
                            setViewType(1)
                            setClickListener { onItemClicked(it) }
                            setLongClickListener { onItemBound(it) }
                        }
                        // With total 25 and 25 items, loading stays true and scrolling never asks
                        // for more; with total 100 and 30 items, it is false.
                        loading = category.data.total == contentAdapter.itemCount

                        binding.contentList.adapter = contentAdapter
                    } else {
                        // Update the existing adapter with new data
                        // This is where the infinite scroll behavior is applied
                        // We append new items to the existing list
                        // Check if we've reached the end of the list
                        loading = offset > category.data.total

                        if (!loading) {
                            contentAdapter.contents.addAll(category.data.models)
                            // The range starts at offset, which assumes the list held exactly
                            // offset items: with 30 items and 30 new ones, positions 30 to 59 are
                            // inserted.
                            contentAdapter.notifyItemRangeInserted(offset, contentAdapter.contents.size - offset)
                            // With total 95, loading stays false at 90 items and turns true at 95.
                            loading = contentAdapter.contents.size >= category.data.total
                        }
                    }
                }
            }

            override fun onFailure(response: BaseResponseAgw?) {
                response?.let {
                    Log.e("ContentListFragment", "Failed to load content: ${it.message}")
                } ?: run {
                    Log.e("ContentListFragment", "Failed to load content: Unknown error")
                }
                // Only a failed scroll page that is still the newest request rolls back, so offset
                // 60 returns to 30 and scrolling can retry it. Failures at index 0 leave loading
                // as it was.
                if (startIndex > 0 && startIndex == offset) {
                    offset -= 30
                    loading = false
                }
            }
        })
    }

    private fun onItemClicked(position: Int) {
        // The empty check covers clicks that arrive after the filter or reset observers cleared
        // the list.
        contentAdapter.contents?.takeIf { it.isNotEmpty() }?.let { contents ->
            (contents[position] as Content).contentLauncher(baseActivity, false, false, false, null, null, Props())
        }
    }

    private fun onItemBound(position: Int) {
        (binding.contentList.findViewHolderForAdapterPosition(position))!!.let {
            contentAdapter.showFavoriteMenu(
                baseActivity, it.itemView, contentAdapter.contents[position] as Content
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @RequiresApi(23)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The binding is inflated again each time the view is created, while contentAdapter may
        // survive from an earlier view.
        binding = ContentListBinding.inflate(inflater, container, false)
        arguments?.let { args ->
            path = args.getString(EXTRA_PATH, "")
            genre = args.getString(EXTRA_GENRE, "")
            contentType = args.getString(EXTRA_CONTENT_TYPE, "")
        }

        with(binding.contentList) {
            clipToPadding = false
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            layoutManager = NoPredictiveAnimationsGridLayoutManager(
                baseActivity, RetryPolicy.maxRetries
            )
            contentGridItemDecorationEnable()
        }
        // The first load uses LAST_ADDED before any filter has been chosen; once one is, the observer below loads with it.
        if (::contentAdapter.isInitialized) binding.contentList.adapter = contentAdapter
        else if (viewModel.filterLiveData.value == null) fetchContents(contentType, genre, buildContentPath(contentType) ,FilterType.LAST_ADDED.value,"30",0)
        // LiveData delivers an already-set value when observing starts, so a recreated view
        // reloads the chosen filter from index 0.
        viewModel.filterLiveData.observe(viewLifecycleOwner) {
            if (::contentAdapter.isInitialized) {
                // The adapter stays initialized, so this filter's response goes through the append
                // branch with offset 0.
                contentAdapter.contents.clear()
                contentAdapter.notifyDataSetChanged()
            }
            // Blocks scroll-triggered requests until the fresh first page has arrived.
            loading = true
            offset = 0
            requestPage(it)
            // Later scroll pages reuse this filter.
            selectedFilter = it
        }
        // A reset clears the list but leaves loading, offset and selectedFilter unchanged and
        // makes no request.
        viewModel.resetLiveData.observe(viewLifecycleOwner) {
            if (::contentAdapter.isInitialized) {
                contentAdapter.contents.clear()
                contentAdapter.notifyDataSetChanged()
            }
        }



// Set up scroll listener
        val contentList: DynamicSpacingRecyclerView = binding.contentList
        contentList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = contentList.layoutManager
                // The cast relies on the layout manager set earlier in this method.
                val lastVisibleItemPosition = (layoutManager as NoPredictiveAnimationsGridLayoutManager).findLastVisibleItemPosition()

                // With 30 items, reaching position 29 requests index 30 while no other request is
                // pending.
                if (!loading && contentList.adapter != null && lastVisibleItemPosition == contentList.adapter!!.itemCount - 1) {
                    // Advance the offset to the next page
                    offset += 30

                    // Set loading to true to prevent multiple requests
                    loading = true

                    // Fetch the next page of content
                    fetchContents(
                        contentType,
                        genre,
                        buildContentPath(contentType),
                        selectedFilter.ifEmpty { FilterType.LAST_ADDED.value },
                        pageSize.toString(),
                        offset
                    )
                }
            }
        })


        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Asks for a fresh layout pass of the whole view each time the fragment resumes.
        binding.root.requestLayout()
    }
}
