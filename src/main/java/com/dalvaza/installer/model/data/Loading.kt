/*
 * Loading-state snapshot. By default it is not loading, has no message and has type NONE.
 */
package com.dalvaza.installer.model.data

class Loading(val isLoading: Boolean = false, val message: String? = null, val type: LoadingType = LoadingType.NONE)
