/*
 * Fragment base holding an optional back action and an empty selection hook.
 */
package com.britetro.narwhal.modules.base

import androidx.fragment.app.Fragment

abstract class BaseFragment(layoutResId: Int) : Fragment(layoutResId) {
    var navigateBack: (() -> Unit)? = null
    open fun onSelected(isSelected: Boolean) {}
}
