/*
 * Contract for a single phone number check that returns true when the number passes.
 */
package com.dalvaza.installer.utils.phonenumbervalidation

interface IPhoneNumberValidator {
    fun validate(phoneNumber: String): Boolean
}
