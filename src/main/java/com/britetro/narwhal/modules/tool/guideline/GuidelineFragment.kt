/*
 * Defines a tool panel fragment whose content layout defaults to the shared tool content layout.
 * When its view is created, it builds a vertical divider decoration from a drawable resource and
 * keeps it in a private field.
 */
package com.britetro.narwhal.modules.tool.guideline

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration

import com.britetro.narwhal.R
import com.britetro.narwhal.modules.tool.base.FragmentBase

open class GuidelineFragment constructor(contentLayoutId: Int = R.layout.fragment_tool_content) :
    FragmentBase(contentLayoutId) {

    companion object {
        private const val TAG_NAME = "GuidelineFragment"
        val TAG get() = TAG_NAME

        /**
         * The when in ToolFragment.selectFragment matches on this position, so it must differ from
         * the other panels' Index values.
         */
        const val Index = 1
    }

    override val fragmentTag: String
        get() = TAG

    private var listItemDecoration: DividerItemDecoration? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(resources.getDrawable(R.drawable.divider_tool_list_item))
        }
    }
}
