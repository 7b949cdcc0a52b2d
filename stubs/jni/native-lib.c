/*
 * Stand-in for the app's native library "native-lib" (not in the tree), loaded by utils/NativeClass.
 * It exports nothing: no code in the build calls its getters, and what they return is the app's own.
 */
