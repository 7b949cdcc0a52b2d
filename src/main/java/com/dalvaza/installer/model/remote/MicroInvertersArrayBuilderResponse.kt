/*
 * Holds a success flag, false by default, and an optional ArraysResponse layout.
 */
package com.dalvaza.installer.model.remote

class MicroInvertersArrayBuilderResponse {

    /**
     * JvmName makes the Java getter isSuccess rather than getSuccess.
     */
    @get:JvmName("isSuccess")
    val success: Boolean = false

    val layout: ArraysResponse? = null
}
