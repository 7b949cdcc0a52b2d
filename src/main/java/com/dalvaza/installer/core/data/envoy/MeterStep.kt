/*
 * Seven ordered constants, NONE followed by ONE through SIX.
 */
package com.dalvaza.installer.core.data.envoy

enum class MeterStep {
  NONE,
  ONE,
  TWO,
  THREE,
  FOUR,
  FIVE,
  SIX
}
