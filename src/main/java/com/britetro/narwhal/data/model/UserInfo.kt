/*
 * Maps the JSON keys user_id and nick_name; either value may be null.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.SerializedName

data class UserInfo(
  @SerializedName("user_id")
  var userId: String?,
  @SerializedName("nick_name")
  var nickName: String?
)
