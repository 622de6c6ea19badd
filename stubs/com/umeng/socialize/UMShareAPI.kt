// Stand-in for Umeng's share service (an outside service that cannot be reached here): it takes
// the activity results that MainActivity hands on, and has no share in flight to finish.
package com.umeng.socialize

import android.content.Context
import android.content.Intent

class UMShareAPI private constructor() {
    companion object {
        private val instance = UMShareAPI()

        fun get(context: Context): UMShareAPI = instance
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
