/*
 * Handles a finished event creation: a null result is ignored, otherwise it toasts, calls
 * MarkerCenterSubject.repost, then hands the new event to presenter.onEdit.
 */
package com.britetro.narwhal.modules.list.mvp

import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.base.MarkerCenterSubject
import com.britetro.narwhal.utils.ToastUtil

internal class CreateEventSuccessHandler(
    private val presenter: ListPresenter
) : Function1<EventBean?, Unit> {
    override operator fun invoke(result: EventBean?) {
        if (result != null) {
            ToastUtil.show("创建活动成功", presenter.activity)
            MarkerCenterSubject.repost()
            presenter.onEdit(result)
        }
    }
}
