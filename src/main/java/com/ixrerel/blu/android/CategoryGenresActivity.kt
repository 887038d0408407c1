/*
 * Shows one genre as three swipeable tabs (all, domestic, foreign), each a ContentListFragment
 * built from the same genre id and type plus a different path suffix. onCreate reads the id and
 * type from the launching intent and binds the layout. It then hands them to setupViewPager, which
 * fills the adapter, links tabs to pages and wires the filter button. A shared FilterViewModel
 * links the filter bottom sheet to the lists: every filterLiveData change is re-posted as true on
 * triggerLiveData.
 */
package com.ixrerel.blu.android

import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import app.base.BaseActivity
import app.databinding.GenreBinding
import app.ui.ContentListFragment
import app.widget.FilterDialogFragment

import app.ui.adapter.GenrePagerAdapter
import app.viewmodel.FilterViewModel

class CategoryGenresActivity : BaseActivity() {

    private lateinit var binding: GenreBinding
    /**
     * Starts as a detached fragment and only points at a pager page once a tab is selected.
     */
    private var currentFragment: ContentListFragment = ContentListFragment()
    private val viewModel: FilterViewModel by viewModels()
    override fun getScreenName() = "CategoryGenre"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_category_genres
        )
        // A missing extra comes back as null, and toString() turns it into the text "null" rather
        // than throwing.
        val genreId = intent.getStringExtra("extra.id").toString()
        val type = intent.getStringExtra("extra.type").toString()
        binding.genreName.text = genreId
        binding.backIcon.setOnClickListener { closeScreen(it) }
        // The observer is tied to this activity's lifecycle, so the trigger is not posted after
        // the screen is destroyed.
        viewModel.filterLiveData.observe(this) {
            viewModel.triggerLiveData.postValue(true)
        }
        setupViewPager(genreId, type)
    }

    private fun setupViewPager(genreId: String, type: String) {
        val adapter = GenrePagerAdapter(genreId = genreId, type = type,activity =  this )
        // Insertion order matters: pages 0, 1 and 2 must match the titles chosen in
        // configureTabTitle.
        adapter.fragments.add(ContentListFragment.newInstance(genreId, type, ""))
        adapter.fragments.add(ContentListFragment.newInstance(genreId, type, "/yerli"))
        adapter.fragments.add(ContentListFragment.newInstance(genreId, type, "/yabanci"))
        binding.viewPager.adapter = adapter

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            configureTabTitle(tab, position)
        }.attach()

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(p0: TabLayout.Tab?) {
                // The tab position indexes straight into adapter.fragments, so the two stay
                // aligned only while tabs come from the mediator.
                currentFragment = adapter.fragments[p0!!.position] as ContentListFragment
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

        })

        binding.filterIcon.setOnClickListener { showFilterSheet(it) }
    }

    private fun configureTabTitle(tab: TabLayout.Tab, index: Int) {
        // Any position past 2 gets an empty title.
        tab.text = when (index) {
            0 -> getString(R.string.filter_all)
            1 -> getString(R.string.filter_domestic)
            2 -> getString(R.string.filter_foreign)
            else -> ""
        }
    }

    private fun closeScreen(view: View) {
        finish()
    }

    private fun showFilterSheet(view: View) {
        val modalBottomSheet = FilterDialogFragment()
        modalBottomSheet.show(supportFragmentManager, "tag")
    }

    override fun hideProgress() {
        // This screen has no progress view of its own; each tab shows its own loading state.
    }

    companion object
}
