/*
 * Species entry whose picturePath is the android_asset URL of picture under coral.
 */
package com.britetro.narwhal.modules.tool.encyclopedia

/**
 * 珊瑚种：图片在 assets/coral 下
 */
class CoralDetail : CoralBase() {
    var picture: String? = null

    override val picturePath: String?
        get() = "file:///android_asset/coral/$picture"
}
