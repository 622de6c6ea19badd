/*
 * Delete confirmation: closes the event dialog, then hands onDelete the event rebuilt from the
 * form.
 */
package com.britetro.narwhal.modules.list.view.detail.event

internal class EditEventDeleteConfirmed(private val event: EditEvent) : () -> Unit {
    override fun invoke() {
        event.dialog.dismiss()
        event.onDelete(event.buildEvent())
    }
}
