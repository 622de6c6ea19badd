/*
 * Shows a fixed toast on the presenter's activity when editing an event fails, without reading the
 * error text.
 */
package com.britetro.narwhal.modules.list.mvp

import com.britetro.narwhal.utils.ToastUtil

internal class EditEventErrorHandler(
    private val presenter: ListPresenter
) : Function1<String, Unit> {
    override operator fun invoke(error: String) {
        ToastUtil.show("出错了，请稍后重试～", presenter.activity)
    }
}
