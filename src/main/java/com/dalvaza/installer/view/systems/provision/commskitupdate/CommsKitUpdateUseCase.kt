package com.dalvaza.installer.view.systems.provision.commskitupdate

/**
 * Returns the part of the ck2 envoy version before the "/" separator.
 */
internal fun String.parseEnvoyCk2Version(): String {
	// With no "/" the whole string is returned unchanged, and an empty string stays empty.
	return this.substringBefore("/")
}
