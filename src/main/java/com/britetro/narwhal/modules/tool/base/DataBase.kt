/*
 * Read-only shape of a displayable item: a title, a description and a picture path, each nullable.
 */
package com.britetro.narwhal.modules.tool.base

interface DataBase {
    val title: String?
    val desc: String?
    val picturePath: String?
}
