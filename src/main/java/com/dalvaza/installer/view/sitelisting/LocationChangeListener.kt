/*
 * Declares an empty interface with no members to implement.
 */
package com.dalvaza.installer.view.sitelisting

interface LocationChangeListener
