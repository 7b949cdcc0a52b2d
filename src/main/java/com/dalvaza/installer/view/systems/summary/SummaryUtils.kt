package com.dalvaza.installer.view.systems.summary

// Shows "-" for a missing, blank or undetermined version
fun String?.getDisplayableTextForVersionField() = if (isNullOrBlank() || this == "undetermined") "-" else this
