package com.dalvaza.installer.model.data.ble;

/**
 * Holder for the enums of the EnvoyDerInfo protobuf schema. It has no messages and no instances,
 * so registerAllExtensions has nothing to add.
 */
public final class EnvoyDerInfo {
  private EnvoyDerInfo() {}

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Action code sent with a DER request. Wire value 0 is AUTO_DER and 1 is ABORT. Any other number
   * has no constant, and UNRECOGNIZED stands in for it when decoding.
   */
  public enum AutoDERAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>AUTO_DER = 0;</code>
     */
    AUTO_DER(0),
    /**
     * <code>ABORT = 1;</code>
     */
    ABORT(1),
    /**
     * This sentinel is never returned by forNumber. Its -1 is only a placeholder, so getNumber
     * refuses to report it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>AUTO_DER = 0;</code>
     */
    public static final int AUTO_DER_VALUE = 0;
    /**
     * <code>ABORT = 1;</code>
     */
    public static final int ABORT_VALUE = 1;


    /**
     * Throws for UNRECOGNIZED, so callers holding a value decoded from unknown input must check
     * for it before writing the number back out.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static AutoDERAction valueOf(int value) {
      // Same result as forNumber, including null for an unmapped number.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AutoDERAction forNumber(int value) {
      // Returns null rather than UNRECOGNIZED for numbers outside 0..1. Callers must handle null.
      switch (value) {
        case 0: return AUTO_DER;
        case 1: return ABORT;
        default: return null;
      }
    }

    /**
     * The protobuf runtime uses this map to turn wire numbers into constants. It gives the same
     * result as forNumber, null included.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<AutoDERAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        AutoDERAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<AutoDERAction>() {
            public AutoDERAction findValueByNumber(int number) {
              return AutoDERAction.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      // Shared stateless verifier. A number counts as in range exactly when forNumber maps it.
      return AutoDERActionVerifier.INSTANCE;
    }

    public static final class AutoDERActionVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new AutoDERActionVerifier();
            private AutoDERActionVerifier() {}
            @java.lang.Override
            public boolean isInRange(int number) {
              // Adding a case to forNumber widens this check at the same time, because both rely
              // on the same switch.
              return AutoDERAction.forNumber(number) != null;
            }
          };

    private final int value;

    AutoDERAction(int value) {
      this.value = value;
    }
  }

  /**
   * Status returned after a DER request is posted, numbered 0..6. When a new status is added, its
   * constant, its _VALUE field and its forNumber case must all agree.
   */
  public enum AutoDERPostStatus
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>STATUS_UNKNOWN = 0;</code>
     */
    STATUS_UNKNOWN(0),
    /**
     * <code>STATUS_INVALID_REQUEST = 1;</code>
     */
    STATUS_INVALID_REQUEST(1),
    /**
     * <code>STATUS_NO_ENCHARGE = 2;</code>
     */
    STATUS_NO_ENCHARGE(2),
    /**
     * <code>STATUS_IN_PROGRESS = 3;</code>
     */
    STATUS_IN_PROGRESS(3),
    /**
     * <code>STATUS_SOLROVO_NOT_READY = 4;</code>
     */
    STATUS_SOLROVO_NOT_READY(4),
    /**
     * <code>STATUS_NO_REQUEST_IN_PROGRESS = 5;</code>
     */
    STATUS_NO_REQUEST_IN_PROGRESS(5),
    /**
     * <code>STATUS_ERROR = 6;</code>
     */
    STATUS_ERROR(6),
    /**
     * Not produced by forNumber. getNumber throws for it, so it is never sent back out on the
     * wire.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>STATUS_UNKNOWN = 0;</code>
     */
    public static final int STATUS_UNKNOWN_VALUE = 0;
    /**
     * <code>STATUS_INVALID_REQUEST = 1;</code>
     */
    public static final int STATUS_INVALID_REQUEST_VALUE = 1;
    /**
     * <code>STATUS_NO_ENCHARGE = 2;</code>
     */
    public static final int STATUS_NO_ENCHARGE_VALUE = 2;
    /**
     * <code>STATUS_IN_PROGRESS = 3;</code>
     */
    public static final int STATUS_IN_PROGRESS_VALUE = 3;
    /**
     * <code>STATUS_SOLROVO_NOT_READY = 4;</code>
     */
    public static final int STATUS_SOLROVO_NOT_READY_VALUE = 4;
    /**
     * <code>STATUS_NO_REQUEST_IN_PROGRESS = 5;</code>
     */
    public static final int STATUS_NO_REQUEST_IN_PROGRESS_VALUE = 5;
    /**
     * <code>STATUS_ERROR = 6;</code>
     */
    public static final int STATUS_ERROR_VALUE = 6;


    /**
     * The number is the protobuf wire value. Reordering the constants does not change it, but
     * editing a constructor argument does.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static AutoDERPostStatus valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AutoDERPostStatus forNumber(int value) {
      // Any number outside 0..6 yields null. For example, forNumber(7) returns null, not
      // STATUS_ERROR.
      switch (value) {
        case 0: return STATUS_UNKNOWN;
        case 1: return STATUS_INVALID_REQUEST;
        case 2: return STATUS_NO_ENCHARGE;
        case 3: return STATUS_IN_PROGRESS;
        case 4: return STATUS_SOLROVO_NOT_READY;
        case 5: return STATUS_NO_REQUEST_IN_PROGRESS;
        case 6: return STATUS_ERROR;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<AutoDERPostStatus>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        AutoDERPostStatus> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<AutoDERPostStatus>() {
            public AutoDERPostStatus findValueByNumber(int number) {
              return AutoDERPostStatus.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return AutoDERPostStatusVerifier.INSTANCE;
    }

    public static final class AutoDERPostStatusVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new AutoDERPostStatusVerifier();
            private AutoDERPostStatusVerifier() {}
            @java.lang.Override
            public boolean isInRange(int number) {
              // In range exactly for 0..6, the same set forNumber accepts.
              return AutoDERPostStatus.forNumber(number) != null;
            }
          };

    private final int value;

    AutoDERPostStatus(int value) {
      this.value = value;
    }
  }

  /**
   * Progress and outcome codes of a DER validation, numbered 0..12. The numbers are wire values,
   * so existing ones must not be renumbered.
   */
  public enum AutoDERGetStatus
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>VALIDATION_UNKNOWN = 0;</code>
     */
    VALIDATION_UNKNOWN(0),
    /**
     * <code>VALIDATION_START = 1;</code>
     */
    VALIDATION_START(1),
    /**
     * <code>VALIDATION_WAITING_FOR_ENCHARGE_GRID_TIED = 2;</code>
     */
    VALIDATION_WAITING_FOR_ENCHARGE_GRID_TIED(2),
    /**
     * <code>VALIDATION_GET_VOLT_START = 3;</code>
     */
    VALIDATION_GET_VOLT_START(3),
    /**
     * <code>VALIDATION_WAITING_FOR_GET_VOLT_RSP = 4;</code>
     */
    VALIDATION_WAITING_FOR_GET_VOLT_RSP(4),
    /**
     * <code>VALIDATION_SUCCESS = 5;</code>
     */
    VALIDATION_SUCCESS(5),
    /**
     * <code>VALIDATION_TERMINATED = 6;</code>
     */
    VALIDATION_TERMINATED(6),
    /**
     * <code>VALIDATION_TIMEOUT = 7;</code>
     */
    VALIDATION_TIMEOUT(7),
    /**
     * <code>VALIDATION_COMMS_ERROR = 8;</code>
     */
    VALIDATION_COMMS_ERROR(8),
    /**
     * <code>VALIDATION_ERROR = 9;</code>
     */
    VALIDATION_ERROR(9),
    /**
     * <code>VALIDATION_WIRING_ERROR = 10;</code>
     */
    VALIDATION_WIRING_ERROR(10),
    /**
     * <code>VALIDATION_ENC_NOT_IN_GRIDTIED = 11;</code>
     */
    VALIDATION_ENC_NOT_IN_GRIDTIED(11),
    /**
     * <code>VALIDATION_ENP_NOT_READY = 12;</code>
     */
    VALIDATION_ENP_NOT_READY(12),
    /**
     * This placeholder -1 does not collide here, because no real status in this enum uses -1.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>VALIDATION_UNKNOWN = 0;</code>
     */
    public static final int VALIDATION_UNKNOWN_VALUE = 0;
    /**
     * <code>VALIDATION_START = 1;</code>
     */
    public static final int VALIDATION_START_VALUE = 1;
    /**
     * <code>VALIDATION_WAITING_FOR_ENCHARGE_GRID_TIED = 2;</code>
     */
    public static final int VALIDATION_WAITING_FOR_ENCHARGE_GRID_TIED_VALUE = 2;
    /**
     * <code>VALIDATION_GET_VOLT_START = 3;</code>
     */
    public static final int VALIDATION_GET_VOLT_START_VALUE = 3;
    /**
     * <code>VALIDATION_WAITING_FOR_GET_VOLT_RSP = 4;</code>
     */
    public static final int VALIDATION_WAITING_FOR_GET_VOLT_RSP_VALUE = 4;
    /**
     * <code>VALIDATION_SUCCESS = 5;</code>
     */
    public static final int VALIDATION_SUCCESS_VALUE = 5;
    /**
     * <code>VALIDATION_TERMINATED = 6;</code>
     */
    public static final int VALIDATION_TERMINATED_VALUE = 6;
    /**
     * <code>VALIDATION_TIMEOUT = 7;</code>
     */
    public static final int VALIDATION_TIMEOUT_VALUE = 7;
    /**
     * <code>VALIDATION_COMMS_ERROR = 8;</code>
     */
    public static final int VALIDATION_COMMS_ERROR_VALUE = 8;
    /**
     * <code>VALIDATION_ERROR = 9;</code>
     */
    public static final int VALIDATION_ERROR_VALUE = 9;
    /**
     * <code>VALIDATION_WIRING_ERROR = 10;</code>
     */
    public static final int VALIDATION_WIRING_ERROR_VALUE = 10;
    /**
     * <code>VALIDATION_ENC_NOT_IN_GRIDTIED = 11;</code>
     */
    public static final int VALIDATION_ENC_NOT_IN_GRIDTIED_VALUE = 11;
    /**
     * <code>VALIDATION_ENP_NOT_READY = 12;</code>
     */
    public static final int VALIDATION_ENP_NOT_READY_VALUE = 12;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static AutoDERGetStatus valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AutoDERGetStatus forNumber(int value) {
      // Numbers 13 and above, and all negatives, return null.
      switch (value) {
        case 0: return VALIDATION_UNKNOWN;
        case 1: return VALIDATION_START;
        case 2: return VALIDATION_WAITING_FOR_ENCHARGE_GRID_TIED;
        case 3: return VALIDATION_GET_VOLT_START;
        case 4: return VALIDATION_WAITING_FOR_GET_VOLT_RSP;
        case 5: return VALIDATION_SUCCESS;
        case 6: return VALIDATION_TERMINATED;
        case 7: return VALIDATION_TIMEOUT;
        case 8: return VALIDATION_COMMS_ERROR;
        case 9: return VALIDATION_ERROR;
        case 10: return VALIDATION_WIRING_ERROR;
        case 11: return VALIDATION_ENC_NOT_IN_GRIDTIED;
        case 12: return VALIDATION_ENP_NOT_READY;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<AutoDERGetStatus>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        AutoDERGetStatus> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<AutoDERGetStatus>() {
            public AutoDERGetStatus findValueByNumber(int number) {
              return AutoDERGetStatus.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return AutoDERGetStatusVerifier.INSTANCE;
    }

    public static final class AutoDERGetStatusVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new AutoDERGetStatusVerifier();
            private AutoDERGetStatusVerifier() {}
            @java.lang.Override
            public boolean isInRange(int number) {
              return AutoDERGetStatus.forNumber(number) != null;
            }
          };

    private final int value;

    AutoDERGetStatus(int value) {
      this.value = value;
    }
  }

  /**
   * Index of a DER slot, 0..3, with -1 reserved for a wiring error.
   */
  public enum DERIndex
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>DER_UNKNOWN = 0;</code>
     */
    DER_UNKNOWN(0),
    /**
     * <code>DER_1 = 1;</code>
     */
    DER_1(1),
    /**
     * <code>DER_2 = 2;</code>
     */
    DER_2(2),
    /**
     * <code>DER_3 = 3;</code>
     */
    DER_3(3),
    /**
     * <code>DER_ERR_WIRING = -1;</code>
     */
    DER_ERR_WIRING(-1),
    /**
     * Shares -1 with DER_ERR_WIRING. forNumber(-1) returns DER_ERR_WIRING, and getNumber on
     * UNRECOGNIZED still throws even though the two share a number.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>DER_UNKNOWN = 0;</code>
     */
    public static final int DER_UNKNOWN_VALUE = 0;
    /**
     * <code>DER_1 = 1;</code>
     */
    public static final int DER_1_VALUE = 1;
    /**
     * <code>DER_2 = 2;</code>
     */
    public static final int DER_2_VALUE = 2;
    /**
     * <code>DER_3 = 3;</code>
     */
    public static final int DER_3_VALUE = 3;
    /**
     * <code>DER_ERR_WIRING = -1;</code>
     */
    public static final int DER_ERR_WIRING_VALUE = -1;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static DERIndex valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static DERIndex forNumber(int value) {
      switch (value) {
        case 0: return DER_UNKNOWN;
        case 1: return DER_1;
        case 2: return DER_2;
        case 3: return DER_3;
        // The only negative number that maps to a constant in any of these enums.
        case -1: return DER_ERR_WIRING;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<DERIndex>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        DERIndex> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<DERIndex>() {
            public DERIndex findValueByNumber(int number) {
              return DERIndex.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return DERIndexVerifier.INSTANCE;
    }

    public static final class DERIndexVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new DERIndexVerifier();
            private DERIndexVerifier() {}
            @java.lang.Override
            public boolean isInRange(int number) {
              // True for -1..3 and false for everything else.
              return DERIndex.forNumber(number) != null;
            }
          };

    private final int value;

    DERIndex(int value) {
      this.value = value;
    }
  }


}
