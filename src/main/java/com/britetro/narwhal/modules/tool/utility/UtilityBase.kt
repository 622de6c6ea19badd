package com.britetro.narwhal.modules.tool.utility

import com.britetro.narwhal.modules.tool.base.DataBase

open class UtilityBase : DataBase {
    var name: String? = null
    var effect: String? = null
    var ussage: String? = null
    var picture: String? = null

    override fun getTitle(): String? {
        return name
    }

    /**
     * Null fields are printed as the text "null" by the string template.
     */
    override fun getDesc(): String {
        return "用途：$effect\n使用方法：$ussage"
    }

    /**
     * Pictures are loaded from the app's bundled assets under utility/.
     */
    override fun getPicturePath(): String {
        return "file:///android_asset/utility/${picture}"
    }
}
