/*
 * Update keyed by user_id with a nullable avatar and nick_name, a different key from
 * UpdateNicknameBean's nickname.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.SerializedName

data class UpdateUserBean(
    @SerializedName("user_id")  var user_id: Int,
    @SerializedName("nick_name")  var nick_name: String?,
    @SerializedName("avatar")  var avatar: String?
)
