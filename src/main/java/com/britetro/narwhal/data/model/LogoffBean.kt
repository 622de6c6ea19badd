/*
 * Gson-mapped body that names the account to log off by its numeric user_id.
 */
package com.britetro.narwhal.data.model

import com.google.gson.annotations.SerializedName

data class LogoffBean(
    /************************注销***************/
    @SerializedName("user_id")  var user_id: Int

)
