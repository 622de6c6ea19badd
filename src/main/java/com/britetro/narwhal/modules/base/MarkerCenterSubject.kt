/*
 * App-wide channel of marker centers that keeps the latest one, so new subscribers and repost
 * receive it right away.
 */
package com.britetro.narwhal.modules.base

import com.britetro.narwhal.modules.list.repo.data.MarkerCenter
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

object MarkerCenterSubject : BaseSubject<MarkerCenter>() {
    override val tag: String
        get() = "MapCameraChangeEvent"

    override fun getSubject(): Subject<MarkerCenter> {
        return BehaviorSubject.create()
    }
}
