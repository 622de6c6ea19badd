/*
 * Maps a utility record's name, effect, usage and picture fields to the DataBase title,
 * description and asset picture path that the list and the detail screen display.
 */
package com.britetro.narwhal.modules.tool.utility

import com.britetro.narwhal.modules.tool.base.DataBase

open class UtilityBase : DataBase {
    var name: String? = null
    var effect: String? = null
    var ussage: String? = null
    var picture: String? = null

    override val title: String?
        get() {
            return name
        }

    override val desc: String
        get() {
            return "用途：$effect\n使用方法：$ussage"
        }

    override val picturePath: String
        get() {
            return "file:///android_asset/utility/${picture}"
        }
}
