/*
 * App-wide channel of strings that listeners treat as edited event ids.
 */
package com.britetro.narwhal.modules.base

object EditSubject : BaseSubject<String>() {
    override val tag: String
        get() = "EditSubject"
}
