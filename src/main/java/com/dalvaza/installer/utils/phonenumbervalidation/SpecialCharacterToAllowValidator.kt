/*
 * Accepts a phone number when, after every digit is removed, running replaceChars with the allowed
 * symbol list leaves an empty string.
 */
package com.dalvaza.installer.utils.phonenumbervalidation

import com.dalvaza.installer.utils.replaceChars

class SpecialCharacterToAllowValidator : IPhoneNumberValidator {


    override fun validate(phoneNumber: String): Boolean {
        return defaultValidation(phoneNumber)
    }

    fun defaultValidation(phoneNumber: String): Boolean {
        val regex = "\\d".toRegex() // Matches all digits

        val allowedSpecialCharacters =
            listOf("+", "-", "(", ")", " ") // Allowed special characters

        // For "+1 (555)" this leaves "+ ()", so only non-digit characters reach replaceChars.
        val result = regex.replace(phoneNumber, "")

        val replacedString = result.replaceChars(allowedSpecialCharacters)

        return replacedString.isEmpty()
    }
}
