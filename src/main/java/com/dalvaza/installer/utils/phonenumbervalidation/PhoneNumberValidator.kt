/*
 * Runs a fixed list of phone number checks in order and accepts a number only when every one
 * passes; instances can only be built through withValidators.
 */
package com.dalvaza.installer.utils.phonenumbervalidation

class PhoneNumberValidator private constructor() {

     private val validatorsList = mutableListOf<IPhoneNumberValidator>()

    companion object {
        fun withValidators(validators: List<IPhoneNumberValidator>): PhoneNumberValidator {
            val phoneNumberValidator = PhoneNumberValidator()
            phoneNumberValidator.apply {
                addAllValidators(validatorsList = validators)
            }

            return phoneNumberValidator
        }
    }

    private fun addAllValidators(validatorsList: List<IPhoneNumberValidator>) {
        this.validatorsList.clear()
        this.validatorsList.addAll(validatorsList)
    }

    /**
     * Stops at the first check that returns false; with an empty list, every number is accepted.
     */
    fun validate(phoneNumber: String): Boolean {
        for (validator in validatorsList) {
            if (!validator.validate(phoneNumber)) {
                return false
            }
        }
        return true
    }


}
