/*
 * Adds nothing to Retrofit's Callback, so subclasses implement onResponse and onFailure.
 */
package com.britetro.narwhal.data.net.utils

import retrofit2.Callback

abstract class NetCallback<T> : Callback<T>
