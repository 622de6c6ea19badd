package com.britetro.narwhal.utils

/**
 * Holds numeric result codes: 0 means success, and each 1000x value marks one kind of failure.
 */
object Constants {
    val ERR_CODE_SUCCESS = 0
    val ERR_CODE_PARAMS = 10001
    val ERR_CODE_DB = 10002
    val ERR_CODE_USER_EXIST = 10003
    val ERR_CODE_MUST_LOGIN = 10004
    val ERR_CODE_VERIFICATION_CODE_INVALID = 10005
}
