/*
 * Holds the list of utility items that UtilityAdapter displays.
 */
package com.britetro.narwhal.modules.tool.utility

class UtilityKit {
    var tooKit: List<UtilityBase>? = null
}
