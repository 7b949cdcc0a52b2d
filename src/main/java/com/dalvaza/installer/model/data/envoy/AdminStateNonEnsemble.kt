/*
 * Three admin states with no ids or display text, unlike AdminState.
 */
package com.dalvaza.installer.model.data.envoy

enum class AdminStateNonEnsemble {
    DISCOVERED, VERIFIED, DELETED
}
