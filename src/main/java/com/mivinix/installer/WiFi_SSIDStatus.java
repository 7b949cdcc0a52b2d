package com.mivinix.installer;

/**
 * <pre>
 * WiFi SSID Status enumeration
 * </pre>
 *
 * Protobuf enum {@code WiFi_SSIDStatus}
 */
public enum WiFi_SSIDStatus implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * Generic success/failure
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SUCCESS = 0;</code>
     */
    WiFi_SSID_CONFIG_SUCCESS(0),
    /**
     * <code>WiFi_SSID_CONFIG_FAILED = 1;</code>
     */
    WiFi_SSID_CONFIG_FAILED(1),
    /**
     * <code>WiFi_SSID_CONFIG_SSID_NOT_FOUND = 2;</code>
     */
    WiFi_SSID_CONFIG_SSID_NOT_FOUND(2),
    /**
     * <pre>
     * Indicates beginning of a list of SSIDs
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_LIST_START = 3;</code>
     */
    WiFi_SSID_CONFIG_SSID_LIST_START(3),
    /**
     * <pre>
     * Indicates end of a list of SSIDs
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_LIST_END = 4;</code>
     */
    WiFi_SSID_CONFIG_SSID_LIST_END(4),
    /**
     * <pre>
     * Indicates that List contains more SSIDs
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_LIST_MORE = 5;</code>
     */
    WiFi_SSID_CONFIG_SSID_LIST_MORE(5),
    /**
     * <pre>
     * Indicates that SSID already exists in the list, only the password is updated
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_UPDATE_PASSWORD = 6;</code>
     */
    WiFi_SSID_CONFIG_SSID_UPDATE_PASSWORD(6),
    /**
     * <pre>
     * Indicates that SSID exists in the list, but it was successfully deleted
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_FORGET = 7;</code>
     */
    WiFi_SSID_CONFIG_SSID_FORGET(7),
    /**
     * <pre>
     * Indicates that SSID exists in the list, but it couldn't be associated to
     * due to incorrect password
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_WRONG_PSWD = 8;</code>
     */
    WiFi_SSID_CONFIG_WRONG_PSWD(8),
    /**
     * <pre>
     * Indicates some problem with wifi module
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_MODULE_ERROR = 9;</code>
     */
    WiFi_SSID_CONFIG_MODULE_ERROR(9),
    /**
     * This entry is never returned by forNumber and has no matching _VALUE constant, and its -1 is
     * never handed out because getNumber throws for it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * Generic success/failure
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SUCCESS = 0;</code>
     */
    public static final int WiFi_SSID_CONFIG_SUCCESS_VALUE = 0;
    /**
     * <code>WiFi_SSID_CONFIG_FAILED = 1;</code>
     */
    public static final int WiFi_SSID_CONFIG_FAILED_VALUE = 1;
    /**
     * <code>WiFi_SSID_CONFIG_SSID_NOT_FOUND = 2;</code>
     */
    public static final int WiFi_SSID_CONFIG_SSID_NOT_FOUND_VALUE = 2;
    /**
     * <pre>
     * Indicates beginning of a list of SSIDs
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_LIST_START = 3;</code>
     */
    public static final int WiFi_SSID_CONFIG_SSID_LIST_START_VALUE = 3;
    /**
     * <pre>
     * Indicates end of a list of SSIDs
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_LIST_END = 4;</code>
     */
    public static final int WiFi_SSID_CONFIG_SSID_LIST_END_VALUE = 4;
    /**
     * <pre>
     * Indicates that List contains more SSIDs
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_LIST_MORE = 5;</code>
     */
    public static final int WiFi_SSID_CONFIG_SSID_LIST_MORE_VALUE = 5;
    /**
     * <pre>
     * Indicates that SSID already exists in the list, only the password is updated
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_UPDATE_PASSWORD = 6;</code>
     */
    public static final int WiFi_SSID_CONFIG_SSID_UPDATE_PASSWORD_VALUE = 6;
    /**
     * <pre>
     * Indicates that SSID exists in the list, but it was successfully deleted
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_SSID_FORGET = 7;</code>
     */
    public static final int WiFi_SSID_CONFIG_SSID_FORGET_VALUE = 7;
    /**
     * <pre>
     * Indicates that SSID exists in the list, but it couldn't be associated to
     * due to incorrect password
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_WRONG_PSWD = 8;</code>
     */
    public static final int WiFi_SSID_CONFIG_WRONG_PSWD_VALUE = 8;
    /**
     * <pre>
     * Indicates some problem with wifi module
     * </pre>
     *
     * <code>WiFi_SSID_CONFIG_MODULE_ERROR = 9;</code>
     */
    public static final int WiFi_SSID_CONFIG_MODULE_ERROR_VALUE = 9;


    @Override
    public final int getNumber() {
        // UNRECOGNIZED is refused here so that its placeholder -1 can never be used as if it were
        // a real status number.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static WiFi_SSIDStatus valueOf(int value) {
        // This behaves exactly like forNumber, so it also returns null rather than UNRECOGNIZED
        // for unknown numbers.
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static WiFi_SSIDStatus forNumber(int value) {
        // Each case must match the number given to its constant and the _VALUE field. A new status
        // needs all three, or forNumber and isInRange will treat it as unknown.
        switch (value) {
            case 0: return WiFi_SSID_CONFIG_SUCCESS;
            case 1: return WiFi_SSID_CONFIG_FAILED;
            case 2: return WiFi_SSID_CONFIG_SSID_NOT_FOUND;
            case 3: return WiFi_SSID_CONFIG_SSID_LIST_START;
            case 4: return WiFi_SSID_CONFIG_SSID_LIST_END;
            case 5: return WiFi_SSID_CONFIG_SSID_LIST_MORE;
            case 6: return WiFi_SSID_CONFIG_SSID_UPDATE_PASSWORD;
            case 7: return WiFi_SSID_CONFIG_SSID_FORGET;
            case 8: return WiFi_SSID_CONFIG_WRONG_PSWD;
            case 9: return WiFi_SSID_CONFIG_MODULE_ERROR;
            // Any number outside 0 to 9, including -1 and negative numbers, yields null rather
            // than UNRECOGNIZED, so callers must check for null before using the result.
            default: return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WiFi_SSIDStatus>
    internalGetValueMap() {
        return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
            WiFi_SSIDStatus> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<WiFi_SSIDStatus>() {
                @Override
                public WiFi_SSIDStatus findValueByNumber(int number) {
                    // Delegating to forNumber keeps this map in step with the switch, including
                    // returning null for unknown numbers.
                    return WiFi_SSIDStatus.forNumber(number);
                }
            };

    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return WiFi_SSIDStatusVerifier.INSTANCE;
    }

    public static final class WiFi_SSIDStatusVerifier implements
            com.google.protobuf.Internal.EnumVerifier {
        /**
         * One shared verifier is enough because it holds no state and only consults forNumber.
         */
        static final com.google.protobuf.Internal.EnumVerifier
                INSTANCE = new WiFi_SSIDStatusVerifier();

        private WiFi_SSIDStatusVerifier() {
        }

        @Override
        public boolean isInRange(int number) {
            // This accepts exactly the numbers forNumber maps, so 0 to 9 are in range and -1 is
            // not.
            return WiFi_SSIDStatus.forNumber(number) != null;
        }
    };

    private final int value;

    /**
     * Each constant stores its own number here, for example WiFi_SSID_CONFIG_WRONG_PSWD keeps 8.
     */
    private WiFi_SSIDStatus(int value) {
        this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WiFi_SSIDStatus)
}
