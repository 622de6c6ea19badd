/*
 * Hosts the markers and events lists as two child fragments in one container, switched by an
 * indicator. Each child is created on its first selection and afterwards only hidden or shown, so
 * its view and state survive switching. The current child is tracked in selectedFragment.
 */
package com.britetro.narwhal.modules.list.main

import android.os.Bundle
import android.view.View
import com.britetro.narwhal.R
import com.britetro.narwhal.modules.base.BaseFragment
import com.britetro.narwhal.modules.list.main.events.EventsFragment
import com.britetro.narwhal.modules.list.main.markers.MarkersFragment
import com.britetro.narwhal.modules.list.view.EventIndicator
import com.britetro.narwhal.modules.tool.base.FragmentBase

class ListFragment : BaseFragment(R.layout.fragment_event) {
    private var selectedFragment: FragmentBase? = null

    private var eventsFragment: EventsFragment? = null

    private var markersFragment: MarkersFragment? = null

    /**
     * Selecting the markers index here makes the markers list the first tab shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<EventIndicator>(R.id.indicator).apply {
            onSelectedListener = object : EventIndicator.OnSelectedListener {
                override fun onSelect(index: Int) {
                    selectFragment(index)
                }
            }
        }

        // After recreation the manager brings the children back: take them up, not add more.
        markersFragment = childFragmentManager.fragments.filterIsInstance<MarkersFragment>().firstOrNull()
        eventsFragment = childFragmentManager.fragments.filterIsInstance<EventsFragment>().firstOrNull()
        // A child still visible after recreation counts as current, so the next selection hides it
        // instead of leaving two shown.
        selectedFragment = childFragmentManager.fragments.firstOrNull { !it.isHidden } as? FragmentBase
        selectFragment(MarkersFragment.Index)

    }

    /**
     * Worked switch: going from markers to index 1, the transaction hides markers, creates and
     * adds EventsFragment, then shows it. Going back hides events and shows the kept markers
     * without adding them again.
     */
    private fun selectFragment(index: Int) {
        requireView().findViewById<EventIndicator>(R.id.indicator).apply {
            select(index)
        }
        
        childFragmentManager.beginTransaction().apply { 
            // Hiding runs in the same transaction as the show, so both change together when it
            // executes.
            selectedFragment?.let {
                hide(it)
            }

            selectedFragment = when (index) {
                MarkersFragment.Index -> {
                    markersFragment ?: run {
                        MarkersFragment().also {
                            markersFragment = it
                            add(R.id.eventFragmentContainer, it)
                        }
                    }
                }
                EventsFragment.Index -> {
                    eventsFragment ?: run {
                        EventsFragment().also {
                            eventsFragment = it
                            add(R.id.eventFragmentContainer, it)
                        }
                    }
                }
                else -> MarkersFragment()
            }

            selectedFragment?.let {
                show(it)
            }

            // commit schedules the transaction, so the children change on a later main-thread pass
            // rather than within this call.
            commit()
        }
    }
}
