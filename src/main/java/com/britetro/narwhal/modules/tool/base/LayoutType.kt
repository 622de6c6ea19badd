/*
 * The two layouts a LayoutEvent can request.
 */
package com.britetro.narwhal.modules.tool.base

enum class LayoutType {
    List,
    Grid
}
