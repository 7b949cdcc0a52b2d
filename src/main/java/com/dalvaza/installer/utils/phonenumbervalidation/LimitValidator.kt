package com.dalvaza.installer.utils.phonenumbervalidation

/**
 * countryCode is stored but not read by this validator; only the length limits apply.
 */
class LimitValidator(private val countryCode: String, private val shouldCheckMinimum: Boolean) : IPhoneNumberValidator {

    override fun validate(phoneNumber: String): Boolean {
        return defaultValidation(phoneNumber)
    }

    fun defaultValidation(phoneNumber: String): Boolean {
        // Length counts every character, including spaces and symbols, so "+1 (555) 123-4567"
        // counts 17.
        return if (shouldCheckMinimum) {
            phoneNumber.length in 9..21 // Check if the length is within the range [9, 21]
        } else {
            phoneNumber.length <= 21 // Check if the length is within the range [0, 21]
        }
    }
}
