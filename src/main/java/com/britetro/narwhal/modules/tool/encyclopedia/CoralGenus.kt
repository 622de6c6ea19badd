/*
 * Genus level of the coral tree, whose species list is used as the children.
 */
package com.britetro.narwhal.modules.tool.encyclopedia

open class CoralGenus : CoralBase() {
    var genus: List<CoralSpecies>? = null

    override fun children(): List<CoralBase>? {
        return genus
    }
}
