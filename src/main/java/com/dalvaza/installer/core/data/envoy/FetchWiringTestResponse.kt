/*
 * Declares an empty open base type with no members, for subclassing.
 */
package com.dalvaza.installer.core.data.envoy

open class FetchWiringTestResponse
