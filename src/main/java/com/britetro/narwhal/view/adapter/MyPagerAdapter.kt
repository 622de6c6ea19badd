/*
 * PagerAdapter over a fixed list of views. Each page's key object is its own view, so
 * isViewFromObject compares by identity.
 */
package com.britetro.narwhal.view.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages over ready-made views, one view a page.
 */
class MyPagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A view must have no parent when its page is created, because addView throws for a child
        // that is already attached.
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
