/*
 * Declares registration and login for a User, with no result returned.
 */
package com.britetro.narwhal.data.net

import com.britetro.narwhal.data.model.User

interface UserRepository {
    fun register(user: User)
    fun login(user: User)
}
