/*
 * After a successful edit, shows a toast and posts the edited event's id through EditSubject.
 */
package com.britetro.narwhal.modules.list.mvp

import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.base.EditSubject
import com.britetro.narwhal.utils.ToastUtil

internal class EditEventSuccessHandler(
    private val presenter: ListPresenter,
    private val eventData: EventBean
) : Function1<EventBean, Unit> {
    override operator fun invoke(result: EventBean) {
        ToastUtil.show("修改活动成功", presenter.activity)
        // The id comes from eventData, given at construction, not from the result argument, which
        // is not read.
        EditSubject.post(eventData.id ?: "")
    }
}
