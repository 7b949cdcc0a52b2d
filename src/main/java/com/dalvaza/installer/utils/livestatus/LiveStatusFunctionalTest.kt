/*
 * Mutable holder whose three properties are all lateinit. Callers check initialisation here before
 * reading a property, since reading an unset one throws UninitializedPropertyAccessException.
 */
package com.dalvaza.installer.utils.livestatus

class LiveStatusFunctionalTest {

    lateinit var preconditions: ArrayList<Precondition>
    lateinit var ftSteps: FTSteps
    lateinit var systemType: SystemType

    fun areAllPropertiesInitialised(): Boolean {
        return ::preconditions.isInitialized && ::ftSteps.isInitialized && ::systemType.isInitialized
    }

    fun isFTStepsInitialized(): Boolean {
        return ::ftSteps.isInitialized
    }
}
