package com.mivinix.installer;

/**
 * <pre>
 * command type
 * </pre>
 *
 * Protobuf enum {@code CommandType}
 */
public enum CommandType
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <pre>
     * report control
     * </pre>
     *
     * <code>REPORT_CTRL = 0;</code>
     */
    REPORT_CTRL(0),
    /**
     * <pre>
     * intertie control
     * </pre>
     *
     * <code>INTERTIE_CTRL = 1;</code>
     */
    INTERTIE_CTRL(1),
    /**
     * <pre>
     * storage TOU (time of use) control
     * </pre>
     *
     * <code>STORAGE_TOU_CTRL = 2;</code>
     */
    STORAGE_TOU_CTRL(2),
    /**
     * <pre>
     * waiting for task
     * </pre>
     *
     * <code>TASK_WAITING = 3;</code>
     */
    TASK_WAITING(3),
    /**
     * <pre>
     * live debug stream
     * </pre>
     *
     * <code>LIVE_DEBUG = 4;</code>
     */
    LIVE_DEBUG(4),
    /**
     * <pre>
     * generator relay control
     * </pre>
     *
     * <code>GEN_RELAY_CTRL = 5;</code>
     */
    GEN_RELAY_CTRL(5),
    /**
     * <pre>
     * dry contact configuration
     * </pre>
     *
     * <code>DRY_CONTACT_CONF = 6;</code>
     */
    DRY_CONTACT_CONF(6),
    /**
     * <pre>
     * demand response control
     * </pre>
     *
     * <code>DEMAND_RESPONSE_CTRL = 7;</code>
     */
    DEMAND_RESPONSE_CTRL(7),
    /**
     * <pre>
     * tunnel control
     * </pre>
     *
     * <code>TUNNEL_CTRL = 8;</code>
     */
    TUNNEL_CTRL(8),
    /**
     * <pre>
     * REST API request
     * </pre>
     *
     * <code>REST_API = 9;</code>
     */
    REST_API(9),
    /**
     * <pre>
     * aggregate live stream switch
     * </pre>
     *
     * <code>AGGREGATE_LIVESTREAM_CTRL = 10;</code>
     */
    AGGREGATE_LIVESTREAM_CTRL(10),
    /**
     * <pre>
     * FFT
     * </pre>
     *
     * <code>FFT_CTRL = 11;</code>
     */
    FFT_CTRL(11),
    /**
     * Sentinel for numbers this enum does not list; forNumber never returns it, so it has no
     * matching case there or constant below.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * report control
     * </pre>
     *
     * <code>REPORT_CTRL = 0;</code>
     */
    public static final int REPORT_CTRL_VALUE = 0;
    /**
     * <pre>
     * intertie control
     * </pre>
     *
     * <code>INTERTIE_CTRL = 1;</code>
     */
    public static final int INTERTIE_CTRL_VALUE = 1;
    /**
     * <pre>
     * storage TOU (time of use) control
     * </pre>
     *
     * <code>STORAGE_TOU_CTRL = 2;</code>
     */
    public static final int STORAGE_TOU_CTRL_VALUE = 2;
    /**
     * <pre>
     * waiting for task
     * </pre>
     *
     * <code>TASK_WAITING = 3;</code>
     */
    public static final int TASK_WAITING_VALUE = 3;
    /**
     * <pre>
     * live debug stream
     * </pre>
     *
     * <code>LIVE_DEBUG = 4;</code>
     */
    public static final int LIVE_DEBUG_VALUE = 4;
    /**
     * <pre>
     * generator relay control
     * </pre>
     *
     * <code>GEN_RELAY_CTRL = 5;</code>
     */
    public static final int GEN_RELAY_CTRL_VALUE = 5;
    /**
     * <pre>
     * dry contact configuration
     * </pre>
     *
     * <code>DRY_CONTACT_CONF = 6;</code>
     */
    public static final int DRY_CONTACT_CONF_VALUE = 6;
    /**
     * <pre>
     * demand response control
     * </pre>
     *
     * <code>DEMAND_RESPONSE_CTRL = 7;</code>
     */
    public static final int DEMAND_RESPONSE_CTRL_VALUE = 7;
    /**
     * <pre>
     * tunnel control
     * </pre>
     *
     * <code>TUNNEL_CTRL = 8;</code>
     */
    public static final int TUNNEL_CTRL_VALUE = 8;
    /**
     * <pre>
     * REST API request
     * </pre>
     *
     * <code>REST_API = 9;</code>
     */
    public static final int REST_API_VALUE = 9;
    /**
     * <pre>
     * aggregate live stream switch
     * </pre>
     *
     * <code>AGGREGATE_LIVESTREAM_CTRL = 10;</code>
     */
    public static final int AGGREGATE_LIVESTREAM_CTRL_VALUE = 10;
    /**
     * <pre>
     * FFT
     * </pre>
     *
     * <code>FFT_CTRL = 11;</code>
     */
    public static final int FFT_CTRL_VALUE = 11;


    /**
     * Throws for UNRECOGNIZED because it has no wire number; call sites that may hold that value
     * must check for it before calling.
     */
    public final int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static CommandType valueOf(int value) {
        return forNumber(value);
    }

    /**
     * Maps a wire number to its constant, or returns null for anything outside 0 to 11, negatives
     * included. For example, 11 gives FFT_CTRL and 12 gives null. Adding a constant needs a case
     * here, or it will never be found and the verifier will reject it.
     */
    public static CommandType forNumber(int value) {
        switch (value) {
            case 0:
                return REPORT_CTRL;
            case 1:
                return INTERTIE_CTRL;
            case 2:
                return STORAGE_TOU_CTRL;
            case 3:
                return TASK_WAITING;
            case 4:
                return LIVE_DEBUG;
            case 5:
                return GEN_RELAY_CTRL;
            case 6:
                return DRY_CONTACT_CONF;
            case 7:
                return DEMAND_RESPONSE_CTRL;
            case 8:
                return TUNNEL_CTRL;
            case 9:
                return REST_API;
            case 10:
                return AGGREGATE_LIVESTREAM_CTRL;
            case 11:
                return FFT_CTRL;
            default:
                return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CommandType>
    internalGetValueMap() {
        return internalValueMap;
    }

    /**
     * Lookup handed to the protobuf runtime; it defers to forNumber, so it returns null for
     * unknown numbers in the same way.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
            CommandType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<CommandType>() {
                public CommandType findValueByNumber(int number) {
                    return CommandType.forNumber(number);
                }
            };

    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return CommandTypeVerifier.INSTANCE;
    }

    public static final class CommandTypeVerifier implements com.google.protobuf.Internal.EnumVerifier {
        static final com.google.protobuf.Internal.EnumVerifier INSTANCE = new CommandTypeVerifier();

        private CommandTypeVerifier() {
        }

        /**
         * A number counts as in range only when forNumber knows it, so -1 (the UNRECOGNIZED value)
         * is out of range.
         */
        @Override
        public boolean isInRange(int number) {
            return CommandType.forNumber(number) != null;
        }
    };

    /**
     * Holds the wire number given in the constructor; it is -1 only for UNRECOGNIZED, which
     * getNumber refuses to return.
     */
    private final int value;

    private CommandType(int value) {
        this.value = value;
    }

}
