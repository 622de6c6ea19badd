/*
 * Declares a class with no members, state or behaviour.
 */
package com.britetro.narwhal.view.custom

class UnRegisterPopView {
}
