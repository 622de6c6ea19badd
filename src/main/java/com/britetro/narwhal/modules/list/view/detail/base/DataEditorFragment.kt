/*
 * Fragment that inflates a shared editor layout and hands its root view to a setup callback, after
 * stretching it to full height when asked.
 */
package com.britetro.narwhal.modules.list.view.detail.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.britetro.narwhal.R

class DataEditorFragment(
    private val isFullScreen: Boolean = false,
    private val setupView: (View) -> Unit = {}
): Fragment(R.layout.dialog_activity_data_editor_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if(isFullScreen) {
            // Stretch the editor to the full height of its container
            view.layoutParams = view.layoutParams.apply{
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        // Runs after any height change, so the setup callback sees the final layout params.
        setupView(view)
    }
}
