/*
 * Stand-in for the app's native library "ble-data" (not in the tree), loaded by utils/NativeClass.
 * It exports nothing yet: the decoders' callers catch the link error.
 */
