/*
 * Hosts three tool panels in one container and switches between them from a ToolContentIndicator.
 * Each panel is created on its first selection and added once. Later switches only hide the
 * current panel and show the chosen one in a single transaction, so each panel keeps its own view
 * state. The three nullable fields cache the panels, and selectedFragment tracks the visible one,
 * which is hidden before the next is shown.
 */
package com.britetro.narwhal.modules.tool.main

import android.os.Bundle
import android.view.View

import com.britetro.narwhal.R
import com.britetro.narwhal.modules.base.BaseFragment
import com.britetro.narwhal.modules.tool.base.FragmentBase
import com.britetro.narwhal.modules.tool.encyclopedia.EncyclopediaFragment
import com.britetro.narwhal.modules.tool.guideline.GuidelineFragment
import com.britetro.narwhal.modules.tool.utility.UtilityFragment
import com.britetro.narwhal.modules.tool.view.ToolContentIndicator

/**
 * 工具页面的入口
 */
class ToolFragment : BaseFragment(R.layout.fragment_tool) {

    private var selectedFragment: FragmentBase? = null
    private var encyclopediaFragment: EncyclopediaFragment? = null
    private var guidelineFragment: GuidelineFragment? = null
    private var utilityFragment: UtilityFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(view) {
            findViewById<ToolContentIndicator>(R.id.indicator).onSelectedListener = object :
                ToolContentIndicator.OnSelectedListener {
                override fun onSelect(index: Int) {
                    selectFragment(index)
                }
            }
        }
        // After recreation the manager brings the panels back: take them up, not add more.
        encyclopediaFragment = childFragmentManager.fragments.filterIsInstance<EncyclopediaFragment>().firstOrNull()
        guidelineFragment = childFragmentManager.fragments.filterIsInstance<GuidelineFragment>().firstOrNull()
        utilityFragment = childFragmentManager.fragments.filterIsInstance<UtilityFragment>().firstOrNull()
        // The first child that is not hidden becomes the current panel, so the next selectFragment
        // hides it; on a fresh start there are no children and this is null.
        selectedFragment = childFragmentManager.fragments.firstOrNull { !it.isHidden } as? FragmentBase
        // The encyclopedia panel is opened every time the view is created, including after
        // recreation.
        selectFragment(EncyclopediaFragment.Index)
    }

    /**
     * @param index indicator panel's index
     */
    private fun selectFragment(index: Int) {
        // This keeps the indicator in step when the switch comes from code rather than a tap. The
        // !! requires the view to exist, so this may only run while the fragment has a view.
        view?.findViewById<ToolContentIndicator>(R.id.indicator)!!.select(index)

        val transaction = childFragmentManager.beginTransaction()
        // The old panel is hidden first even if the same index is chosen again; the show call
        // below makes it visible again within the same transaction.
        selectedFragment?.let { transaction.hide(it)}
        // For example, choosing index 1 and then 2: the first call adds a GuidelineFragment, and
        // the second hides it and adds a UtilityFragment.
        selectedFragment = when (index) {
            EncyclopediaFragment.Index -> encyclopediaFragment ?: EncyclopediaFragment().let {
                encyclopediaFragment = it
                transaction.add(R.id.toolFragmentContainer, it)
                it
            }
            GuidelineFragment.Index -> guidelineFragment ?: GuidelineFragment().let {
                guidelineFragment = it
                transaction.add(R.id.toolFragmentContainer, it)
                it
            }
            UtilityFragment.Index -> utilityFragment ?: UtilityFragment().let {
                utilityFragment = it
                transaction.add(R.id.toolFragmentContainer, it)
                it
            }
            else -> { EncyclopediaFragment() }
        }
        selectedFragment?.let {
            transaction.show(it)
        }
        transaction.commit()
    }
}
