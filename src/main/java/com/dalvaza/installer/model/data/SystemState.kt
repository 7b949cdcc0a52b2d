/*
 * Lists four progress states; SystemStatus starts at PENDING by default.
 */
package com.dalvaza.installer.model.data

enum class SystemState { PENDING, IN_PROGRESS, COMPLETE, INCOMPLETE }
