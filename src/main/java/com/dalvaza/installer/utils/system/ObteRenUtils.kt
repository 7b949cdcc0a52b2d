package com.dalvaza.installer.utils.system

/** The ObteRen helpers stand in com.dalvaza.installer.utils; this name points at them. */
typealias ObteRenUtils = com.dalvaza.installer.utils.ObteRenUtils
