/*
 * Keeps the login state for the whole process; isValid needs mobile already assigned.
 */
package com.britetro.narwhal.view.fragment.user

object AccountInfo {
    lateinit var mobile: String
    var userId: String? = null
    var token: String = ""

    fun isValid(): Boolean {
        return mobile.isNotEmpty() && token.isNotEmpty()
    }
}
