/*
 * Holds login or sign-up credentials; all three fields carry @Expose and snake_case JSON names,
 * and repeat_password may be null.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class User(
  @Expose
  @SerializedName("username")
  var username: String,
  @Expose
  @SerializedName("password")
  var password: String,
  @Expose
  @SerializedName("repeat_password")
  var repeat_password: String?
)
