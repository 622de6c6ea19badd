/*
 * Node of the coral encyclopedia tree. Title and desc map to name and latin, and subclasses
 * override children to form the family, genus and species levels. select marks one child and
 * clears any selection below it, and selected reads that mark back. At a node with no children,
 * both do nothing and return null.
 */
package com.britetro.narwhal.modules.tool.encyclopedia

import com.britetro.narwhal.modules.tool.base.DataBase

open class CoralBase : DataBase {
    override val title: String?
        get() {
            return name
        }
    override val desc: String?
        get() {
            return latin
        }
    override val picturePath: String? = ""

    var name: String? = null
    var latin: String? = null
    var isSelected: Boolean = false

    /**
     * Clears each selected child and calls select(-1) on it, so the child's own selections are
     * cleared too, then marks the child at position. For example, select(1) over [a selected, b,
     * c] clears a and marks b. A position of -1 or out of range only clears.
     */
    fun select(position: Int) {
        var i = 0
        children()?.forEach {
            if (it.isSelected) {
                it.isSelected = false
                it.select(-1)
            }
            if (position == i++) {
                it.isSelected = true
            }
        }
    }

    /**
     * Returns the first selected child, or null if none is selected or there are no children.
     */
    fun selected(): CoralBase? {
        children()?.forEach { if (it.isSelected) return it }
        return null
    }

    protected open fun children(): List<CoralBase>? {
        return null
    }
}
