/*
 * Holds a system type, a mutable list of preconditions and ftSteps; each must be set before it is
 * read, or reading throws.
 */
package com.dalvaza.installer.utils

class LiveStatusFunctionalTest {
    lateinit var systemType: SystemType
    lateinit var preconditions: MutableList<Precondition>
    lateinit var ftSteps: FTSteps
}
