/*
 * Validates and restricts installer form input: phone numbers, NMI identifiers, module power
 * ratings, free text, emails and zip codes. The phone checks run the app's validator chain first,
 * and only then does libphonenumber parse the number. The two TextWatcher classes keep the last
 * accepted text. When an edit fails, they restore that text, detaching themselves during the
 * restore so setText does not re-enter the check. DecimalDigitsInputFilter combines its digit
 * pattern with isModulePowerValid.
 */
package com.dalvaza.installer.utils.system

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import androidx.appcompat.widget.AppCompatEditText
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.phonenumbervalidation.LimitValidator
import com.dalvaza.installer.utils.phonenumbervalidation.PhoneNumberValidator
import com.dalvaza.installer.utils.phonenumbervalidation.SpecialCharacterToAllowValidator
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.text.DecimalFormat
import java.util.regex.Matcher
import java.util.regex.Pattern
import timber.log.Timber

/**
 * Utility class for the Edit system
 */
object EditSystemUtils {

    /**
     * Returns false for a null context. Otherwise the number must pass the validator chain with
     * the minimum check on, then be parsed for the given region and pass isValidNumber; a parse
     * failure is logged and gives false.
     */
    fun validatePhoneNumber(number: String, countryCode: String, context: Context?): Boolean {
        if (context == null)
            return false

        val phoneUtil = PhoneNumberUtil.createInstance(context)
        return if (validatePhoneNumber(number, countryCode)) {
            try {
                val phoneNumber = phoneUtil.parse(number, countryCode)
                phoneUtil.isValidNumber(phoneNumber)
            } catch (e: NumberParseException) {
                Timber.e("Exception : ${e.localizedMessage}")
                false
            }
        } else {
            false
        }
    }

    /**
     * Feeds the number to SpecialCharacterToAllowValidator and LimitValidator, forwarding
     * shouldCheckMinimum to the latter; the input filter passes false while the user is typing.
     */
    fun validatePhoneNumber(
        phoneNumber: String,
        countryCode: String,
        shouldCheckMinimum: Boolean = true
    ): Boolean {
        return PhoneNumberValidator.withValidators(
            listOf(
                SpecialCharacterToAllowValidator(),
                LimitValidator(countryCode, shouldCheckMinimum)
            )
        )
            .validate(phoneNumber)
    }

    class PhoneNumberInputFilter(
        private val editText: AppCompatEditText?,
        private val countryCode: String
    ) : TextWatcher {

        /**
         * Last text that passed validation, starting from the field's content when the watcher is
         * built; it is restored whenever an edit is rejected.
         */
        private var oldValidText = editText?.text?.toString()

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s == null) return

            // The minimum is not enforced here, so a number can be typed digit by digit. The
            // listener is removed around setText because setText fires onTextChanged again.
            if (!validatePhoneNumber(s.toString(), countryCode, false)) {
                editText?.removeTextChangedListener(this)
                editText?.setText(oldValidText)
                editText?.setSelection(start)
                editText?.addTextChangedListener(this)
            } else
                oldValidText = s.toString()
        }
    }

    /**
     * Letters and digits only; the empty string matches the regex, so the length rules come from
     * checkNMIInputLength.
     */
    fun checkStringForAlphaNumeric(
        input: String,
        currentCountryCode: String?,
        isNMIAlreadyPresent: Boolean
    ): Boolean =
        input.matches(Regex("^[a-zA-Z0-9]*$")) &&
                checkNMIInputLength(
                    input.length,
                    isNMIMandatory(currentCountryCode),
                    isNMIAlreadyPresent
                )

    /**
     * Same as checkStringForAlphaNumeric, but only digits are allowed.
     */
    fun checkStringForNumeric(
        input: String,
        currentCountryCode: String?,
        isNMIAlreadyPresent: Boolean
    ): Boolean =
        input.matches(Regex("^[0-9]*$")) &&
                checkNMIInputLength(
                    input.length,
                    isNMIMandatory(currentCountryCode),
                    isNMIAlreadyPresent
                )

    /**
     * Accepts 10 or 11 characters, or an empty value when the NMI is optional and none is stored
     * yet. For example, under "AU" an empty input fails; under another country it passes unless
     * isNMIAlreadyPresent is true; 12 characters always fail.
     */
    private fun checkNMIInputLength(
        inputLength: Int,
        isNMIMandatory: Boolean,
        isNMIAlreadyPresent: Boolean
    ): Boolean =
        (inputLength in 10..11) || (!isNMIMandatory && inputLength == 0 && !isNMIAlreadyPresent)

    /**
     * Exact, case-sensitive match; null and every other code give false.
     */
    fun isNMIMandatory(currentCountryCode: String?): Boolean = currentCountryCode == "AU"

    /**
     * Null fails; 0.0 and 1E9 themselves pass because both bounds are inclusive.
     */
    fun isModulePowerValid(power: Double?): Boolean =
        power != null && !(power < 0.0) && !(power > 1E9)


    class DecimalDigitsInputFilter(
        digitsBeforeZero: Int,
        digitsAfterZero: Int,
        private val editText: AppCompatEditText?,
    ) : TextWatcher {
        // Up to digitsBeforeZero digits, then optionally a dot and up to digitsAfterZero digits;
        // the empty string and a lone dot also match. With 3 and 2, "123.45" passes, while "1234"
        // and "12.345" fail.
        private val pattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero) + "}+((\\.[0-9]{0," + (digitsAfterZero) + "})?)||(\\.)?")
        // Last accepted text and cursor position, restored together when an edit is rejected.
        private var previousPower = editText?.text?.toString()
        private var previousPosition = editText?.selectionStart

        override fun afterTextChanged(s: Editable?) {
            val matcher: Matcher = pattern.matcher(s?.toString())
            // Text that does not parse as a number, such as "" or ".", counts as valid here, so
            // only the pattern decides.
            val isModulePowerValid = try {
                val inputNumber = s?.toString()?.toDouble()
                EditSystemUtils.isModulePowerValid(inputNumber)
            } catch (e: NumberFormatException) {
                Timber.e("Number not in proper decimal format")
                true
            }

            // A rejected edit restores the previous text and cursor; the watcher detaches first so
            // setText does not run this check again.
            if (!(matcher.matches() && isModulePowerValid)) {
                editText?.apply {
                    removeTextChangedListener(this@DecimalDigitsInputFilter)
                    setText(previousPower)
                    setSelection(previousPosition ?: 0)
                    addTextChangedListener(this@DecimalDigitsInputFilter)
                }
            } else {
                previousPower = s.toString()
                previousPosition = editText?.selectionStart
            }
        }


        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }


        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }



    /**
     * method checks for the allowed string input for a field.
     *
     * @param text input string
     * @return returns true if the string has special characters
     */
    fun containsBlockedCharacters(text: String?): Boolean {
        // Null gives false; otherwise the trimmed text is tested against a pattern of allowed
        // characters, and any mismatch returns true.
        return text?.trim()?.matches(Regex("^[^!@#\\\\\$%^*<>?[{]}=+`~]+\$"))?.not() ?: false
    }

    /**
     * Method creates the invalid character field name message.
     *
     * @param context   application context
     * @param fieldName field name string
     * @return returns the toast message for invalid characters
     */
    fun createInvalidCharacterToastMessage(context: Context?, fieldName: String): String {
        // With no context the message is empty; otherwise the field-specific message and the
        // invalid-characters string are joined with a space.
        return context?.let {
            context.getString(
                R.string.field_name_should_not_have_special_characters,
                fieldName
            ) + " " + context.getString(R.string.invalid_characters)
        } ?: ""
    }

    fun formatPvModulePowerRating(power: Double?): String? {
        return if (power == null) null else {
            // At most three fraction digits and no trailing zeros, using the default locale's
            // separator: 330.5 gives "330.5" and 1.23456 gives "1.235".
            val formatter = DecimalFormat("##.###")
            formatter.format(power)
        }
    }

    fun isNumberValidFormat(number: String): Boolean {
        // All three checks use the trimmed number. The first is the shape pattern: optional '+',
        // optional digit, separator, optional parenthesised group of up to four digits or dashes,
        // then digits, spaces and dashes. The second requires a first character other than '-',
        // and the third forbids two adjacent '+' or '-' characters. "+1 (234) 567-890" passes;
        // "1--2" fails the last check.
        val phonePattern = "^[+]{0,1}[0-9]{0,1}[ -]{0,1}[(]{0,1}[0-9-]{1,4}[)]{0,1}[-\\s0-9]*$"
        val phoneMatcher: Matcher = Pattern.compile(phonePattern).matcher(number.trim())
        val startCharPattern = "^[^-].*"
        val startCharMatcher: Matcher = Pattern.compile(startCharPattern).matcher(number.trim())
        val doubleChars = ".*[+-][+-]+.*"
        val doubleCharMatcher: Matcher = Pattern.compile(doubleChars).matcher(number.trim())
        return (phoneMatcher.matches() && startCharMatcher.matches() && !doubleCharMatcher.matches())
    }

    fun isValidEmail(email: String?): Boolean {
        // A null email becomes the text "null", which has no '@' and so fails the pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email.toString()).matches()
    }

    /**
     * Eighteen characters held in a Set for per-character lookups.
     */
    val BLOCKED_CHARACTER_MAP = setOf(
        '!',
        '@',
        '#',
        '$',
        '%',
        '^',
        '*',
        '<',
        '>',
        '?',
        '[',
        ']',
        '{',
        '}',
        '=',
        '+',
        '`',
        '~'
    )

    fun isValidZipCode(code: String?): Boolean {
        // Null codes and codes shorter than three characters fail. The length is measured before
        // trimming, and the trimmed code may hold only letters, digits, spaces, parentheses, '+'
        // and '-'.
        return code?.length?.let{
            when(it < 3){
                true -> false
                false -> {

                    val pattern = Pattern.compile("[a-zA-Z0-9 ()+-]*\$")

                    pattern.matcher(code?.trim()).matches()
                }
            }
        } ?: false
    }


}
