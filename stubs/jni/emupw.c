/*
 * Stand-in for the app's native library "emupw" (not in the tree), loaded by utils/NativeClass.
 */
