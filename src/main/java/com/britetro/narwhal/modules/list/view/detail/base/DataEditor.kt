/*
 * Base for editors shown in a DataDialog: a subclass builds the content fragment, and show
 * installs it and then shows the dialog under the tag "register".
 */
package com.britetro.narwhal.modules.list.view.detail.base

import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.modules.list.view.DataDialog

abstract class DataEditor<DATA, RESULT>(
    val onSubmit: ((result: RESULT) -> Unit)? = null,
    val onBack: (() -> Unit)? = null,
    isFullScreen: Boolean = false
){

    val dialog = DataDialog(isFullScreen)

    protected abstract fun createEditor(data: DATA, activity: AppCompatActivity): DataEditorFragment

    fun show(data: DATA, activity: AppCompatActivity){
        // The content is rebuilt on each call and must be set before the dialog is shown.
        dialog.content = createEditor(data, activity)
        dialog.show(activity.supportFragmentManager, "register")
    }

}
