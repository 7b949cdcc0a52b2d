/*
 * The status values carried by ApiState, one for each of its factories.
 */
package com.dalvaza.installer.utils

enum class ApiStatus { NONE, SUCCESS, ERROR, LOADING }
