/*
 * Wraps a nullable status code, message and payload of generic type DATA.
 */
package com.britetro.narwhal.data.model.base

data class BaseResponse<DATA>(
  var code: Int?,
  var msg: String?,
  var data: DATA?
)
