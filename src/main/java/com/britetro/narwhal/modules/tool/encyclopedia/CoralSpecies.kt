package com.britetro.narwhal.modules.tool.encyclopedia

/**
 * Species with picture-bearing details; children exposes the unfiltered list.
 */
open class CoralSpecies : CoralBase() {
    private var species: List<CoralDetail>? = null
    override fun children(): List<CoralBase>? = species

    // Only entries with a non-empty ".jpg" picture are kept
    fun filterSpecies() = species?.filter {
        val picture = it.picture
        !picture.isNullOrEmpty() && picture.endsWith(".jpg", true)
    }
}
