/*
 * Fragment base that passes a layout resource to the Fragment constructor and requires each
 * subclass to supply a tag string.
 */
package com.britetro.narwhal.modules.tool.base

import androidx.fragment.app.Fragment

abstract class FragmentBase(layoutId: Int) : Fragment(layoutId) {
    abstract val fragmentTag: String
}
