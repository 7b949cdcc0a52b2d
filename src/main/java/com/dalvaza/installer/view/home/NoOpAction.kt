/*
 * A single shared function that takes no arguments and does nothing.
 */
package com.dalvaza.installer.view.home

object NoOpAction : () -> Unit by {}
