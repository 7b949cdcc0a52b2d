/*
 * Open and closed state strings, which Java code reaches through the class EnsembleResponseKt.
 */
@file:JvmName("EnsembleResponseKt")

package com.dalvaza.installer.model.data

const val STATE_CLOSED = "closed"
const val STATE_OPEN = "open"
