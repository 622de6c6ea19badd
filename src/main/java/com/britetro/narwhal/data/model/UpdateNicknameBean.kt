/*
 * Gson-mapped body with one non-null nickname field.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.SerializedName

data class UpdateNicknameBean(
    /************************修改昵称***************/
    @SerializedName("nickname")  var nickname: String
)
