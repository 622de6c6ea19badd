/*
 * Reply that holds only a code and a message, the same keys LoginResponse begins with.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SimpleResponse(
    @Expose     @SerializedName("code")  var code: Int,
    @Expose     @SerializedName("message")  var message: String
)
