/*
 * Utility panel of the tool page, a GuidelineFragment subclass that sets up its own view as a
 * vertical list of UtilityRepo.data rendered by UtilityAdapter in list layout. It declares its own
 * Index and tag so that ToolFragment can select it.
 */
package com.britetro.narwhal.modules.tool.utility

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.britetro.narwhal.R
import com.britetro.narwhal.modules.tool.base.LayoutType
import com.britetro.narwhal.modules.tool.guideline.GuidelineFragment

class UtilityFragment : GuidelineFragment() {

    companion object {
        private const val TAG_NAME = "UtilityFragment"
        val TAG get() = TAG_NAME

        const val Index = 2
    }

    override val fragmentTag: String
        get() = TAG

    private var listItemDecoration: DividerItemDecoration? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(resources.getDrawable(R.drawable.divider_tool_list_item))
        }

        view.findViewById<RecyclerView>(R.id.rvToolContent).layoutManager = LinearLayoutManager(context)
        // The adapter reads UtilityRepo.data once, when it is created, so later changes to the
        // data must be passed in through UtilityAdapter.bindData.
        UtilityAdapter(LayoutType.List, UtilityRepo.data).let {
            view.findViewById<RecyclerView>(R.id.rvToolContent).adapter = it
            it.notifyDataSetChanged()
        }
    }
}
