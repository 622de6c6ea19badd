/*
 * Turns marker and event notifications from two shared subjects into view dialogs and repository
 * calls. init subscribes the two listener lambdas and onDestroy removes those same instances, so
 * notifications reach this presenter only between the two calls. A pre-call marker leads to
 * creating an event. A marker in the calling, processing or full state fetches its event and shows
 * the creator, applied or pre-apply view. An event notification in those states opens editing.
 * Results come back through handler objects or lambdas that toast on the activity.
 */
package com.britetro.narwhal.modules.list.mvp

import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.base.EventSubject
import com.britetro.narwhal.modules.base.MarkerSubject
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.modules.list.view.EventView
import com.britetro.narwhal.utils.ToastUtil
import com.britetro.narwhal.view.fragment.user.AccountInfo

class ListPresenter(internal val activity: AppCompatActivity,
                    internal val eventView: EventView) {

    /**
     * One repository per presenter; every add, get, edit, delete, apply and cancel call below goes
     * through it.
     */
    internal val repo = ListRepo()

    /**
     * Held as a field so that onDestroy passes the same instance that init subscribed. PreCall
     * markers start creation, Calling, InProcessing and Full markers load their event, and any
     * other state is ignored.
     */
    private val markerListener: (MarkerBean) -> Unit = { markerData: MarkerBean ->
        when (markerData.currentStatus()) {
            MarkerEventStatus.PreCall -> onPreCall(markerData)
            MarkerEventStatus.Calling,
            MarkerEventStatus.InProcessing,
            MarkerEventStatus.Full -> onCalling(markerData)
            else -> {}
        }
    }

    /**
     * Only Calling, InProcessing and Full events open the editor; an event in any other state is
     * dropped.
     */
    private val eventListener: (EventBean) -> Unit = { eventData ->
        when (eventData.currentStatus()) {
            MarkerEventStatus.Calling,
            MarkerEventStatus.InProcessing,
            MarkerEventStatus.Full -> onEdit(eventData)
            else -> {}
        }
    }

    /**
     * Gives the view three callbacks in the order save, delete, share. Save and delete each build
     * a fresh success handler around the result they act on, while share stays inside the view.
     */
    internal fun onEdit(eventData: EventBean) {
        eventView.edit(
                eventData,
                { result ->
                    repo.editEvent(result, EditEventSuccessHandler(this, result), EditEventErrorHandler(this))
                },
                { result ->
                    repo.deleteEvent(result, DeleteEventSuccessHandler(this, result), DeleteEventErrorHandler(this))
                },
                { result -> eventView.preShare(result) }
        )
    }

    private fun onPreCall(markerData: MarkerBean) {
        // A successful add toasts, refreshes the map and opens the new event for editing.
        eventView.preCall(markerData) { result ->
            repo.addEvent(result, CreateEventSuccessHandler(this), CreateEventErrorHandler(this))
        }
    }

    /**
     * Does nothing when the marker has no current event. A null event id is sent as an empty
     * string. A null fetched event shows nothing, while a fetch failure toasts.
     */
    private fun onCalling(markerData: MarkerBean) {
        markerData.currentEvent()?.also { event ->
            repo.getEvent(event.id ?: "", { eventBean ->
                if (eventBean != null) {
                    // The event's creator check comes first, so its creator always gets the
                    // edit/delete view even when is_apply is true.
                    if (eventBean.isCreator(AccountInfo.userId)) {
                        // Here the first callback deletes and the second edits, the reverse of the
                        // order in onEdit.
                        eventView.calling(
                                eventBean,
                                { result ->
                                    repo.deleteEvent(result, DeleteEventSuccessHandler(this, result), DeleteEventErrorHandler(this))
                                },
                                { result ->
                                    repo.editEvent(result, EditEventSuccessHandler(this, result), EditEventErrorHandler(this))
                                }

                        )
                    } else if (eventBean.is_apply == true) {
                        // The only action is cancelling, which toasts on success or failure but
                        // leaves the view as it is.
                        eventView.applied(
                                eventBean,
                                { result ->
                                    repo.cancelApplyEvent(
                                            result,
                                            { ToastUtil.show("取消成功！", activity) },
                                            { _ -> ToastUtil.show("出错了，请稍后重试～", activity) }
                                    )
                                }
                        )
                    } else {
                        // Neither creator nor applied, so the user is offered the apply action.
                        eventView.preApply(
                                eventBean,
                                { result ->
                                    repo.applyEvent(result,
                                            {
                                                ToastUtil.show("恭喜你，报名成功！", activity)
                                                // After a successful apply, the view switches to the
                                                // applied state using the fetched eventBean, not the
                                                // apply result, with the same cancel wiring as the
                                                // is_apply branch.
                                                eventView.applied(
                                                        eventBean,
                                                        { apply ->
                                                            repo.cancelApplyEvent(
                                                                    apply,
                                                                    { ToastUtil.show("取消成功！", activity) },
                                                                    { _ -> ToastUtil.show("出错了，请稍后重试～", activity) }
                                                            )
                                                        }
                                                )
                                            },
                                            { _ -> ToastUtil.show("出错了，请稍后重试～", activity) }
                                    )
                                }
                        )
                    }
                }
            }, { _ -> ToastUtil.show("出错了，请稍后重试～", activity) })
        }
    }

    /**
     * The activity argument goes only to the view; toasts keep using the constructor's activity.
     */
    fun init(activity: AppCompatActivity) {
        eventView.init(activity)
        MarkerSubject.subscribe(markerListener)
        EventSubject.subscribe(eventListener)
    }

    /**
     * Removes the same listener instances that init added, so no later notification reaches this
     * view.
     */
    fun onDestroy() {
        MarkerSubject.unsubscribe(markerListener)
        EventSubject.unsubscribe(eventListener)
    }

}
