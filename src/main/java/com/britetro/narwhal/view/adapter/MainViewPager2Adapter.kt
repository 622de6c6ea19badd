/*
 * Supplies the four pages of a ViewPager2 as fragments, creating a new one for each position the
 * pager asks for.
 */
package com.britetro.narwhal.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.britetro.narwhal.modules.list.main.ListFragment
import com.britetro.narwhal.modules.map.main.MapFragment
import com.britetro.narwhal.modules.tool.main.ToolFragment
import com.britetro.narwhal.view.fragment.MineFragment

class MainViewPager2Adapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = 4

    /**
     * Position 3, and any value outside 0 to 2, gives MineFragment.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> MapFragment()
        1 -> ListFragment()
        2 -> ToolFragment()
        else -> MineFragment()
    }

    /**
     * Ids equal positions, so each page keeps one stable id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
