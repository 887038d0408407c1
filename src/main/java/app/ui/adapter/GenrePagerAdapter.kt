/*
 * Serves the genre screen's tabs from a list of fragments the screen builds itself.
 */
package app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of the genre screen: one content list per tab, added by the screen to [fragments] in tab
 * order before the adapter is set on the pager.
 */
class GenrePagerAdapter(
    val genreId: String,
    val type: String,
    activity: FragmentActivity
) : FragmentStateAdapter(activity) {

    val fragments: ArrayList<Fragment> = ArrayList()

    override fun getItemCount(): Int = fragments.size

    /**
     * Hands back the very fragment stored at that index.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]
}
