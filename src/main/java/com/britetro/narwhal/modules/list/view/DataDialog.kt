/*
 * Hosts a DataEditorFragment inside a bottom sheet. The caller assigns content, then onViewCreated
 * clears the sheet background, adds content into detail_container and, once the dialog shows,
 * forces the sheet fully expanded. When isFullScreen is true, onStart also stretches the sheet to
 * the full parent height.
 */
package com.britetro.narwhal.modules.list.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.britetro.narwhal.R
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * content must be assigned before the view is created. A dialog that the system recreates has no
 * content, and closes itself.
 */
class DataDialog(private val isFullScreen : Boolean = false) : BottomSheetDialogFragment() {

    lateinit var content: DataEditorFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, for AppBottomSheet to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheet)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_activity_marker_detail_frame, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The editor's callbacks do not survive recreation, so a restored sheet is not shown again.
        if (!::content.isInitialized) return dismiss()

        // 背景透明
        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(
            Color.TRANSPARENT
        )

        // Added through childFragmentManager so the editor's lifecycle follows this dialog's.
        childFragmentManager.beginTransaction().add(R.id.detail_container, content).commit()

        // Expansion waits for the show event, when the sheet view is laid out; without it the
        // sheet opens at its default collapsed peek height.
        dialog?.setOnShowListener { dialog ->
            // 显示完自己立即弹上来！
            (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (isFullScreen){
            // This runs on every start, after the dialog window exists, and a missing sheet view
            // is simply skipped.
            val layout: FrameLayout? = dialog?.findViewById(R.id.design_bottom_sheet)
            if (layout != null) {
                val layoutParams = layout.layoutParams
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT//MATCH_PARENT是全屏
                //然后赋值给布局高度
                layout.layoutParams = layoutParams
            }
        }
    }

}
