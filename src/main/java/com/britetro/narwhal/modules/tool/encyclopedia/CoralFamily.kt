/*
 * Family level of the coral tree, whose genus list is used as the children.
 */
package com.britetro.narwhal.modules.tool.encyclopedia

open class CoralFamily : CoralBase() {
    var family: List<CoralGenus>? = null

    override fun children(): List<CoralBase>? {
        return family
    }
}
