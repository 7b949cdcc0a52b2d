/*
 * Defines a protobuf-lite enum that gives named identifiers fixed numeric wire values. The numbers
 * sit in separate ranges: 13–21, 999, 1000–1015, 2000–2012 and 9998–9999. Every lookup by number,
 * whether through valueOf, the value map or the verifier, goes through forNumber. A number with no
 * entry gives null, and the verifier then reports it as out of range.
 */
package com.dalvaza.installer.model.data.ble;

/**
 * Holds the DalvazaUID enum and cannot be instantiated.
 */
public final class DalvazaUniqueIds {
    private DalvazaUniqueIds() {}
    /**
     * The body is empty, so calling this leaves the given registry unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }
    public enum DalvazaUID
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * Each entry carries its own wire number, and the numbers have gaps. For example, nothing
         * is defined between 22 and 998, so forNumber(22) returns null.
         */
        ENCHARGE_DEVICE(13),
        ENCHARGE_MICRO(14),
        ENCHARGE_CTRL(15),
        ENCHARGE_BMU(16),
        SOLROVO_DEVICE(17),
        SOLROVO_CTRL(18),
        ENBRIDGE_DEVICE(19),
        ZIGBEE_MODULE(20),
        SUBGHZ_MODULE(21),
        /**
         * NONE is an ordinary entry with number 999, and forNumber(999) returns it rather than
         * null. This lets a caller tell a received NONE apart from an unknown number.
         */
        NONE(999),
        E3_CHG_APP(1000),
        E3_PWR_APP(1001),
        E3_CHG_PARAM_DM(1002),
        E3_PWR_PARAM_DM(1003),
        E3_MANUF_DM(1004),
        ZIGBEE_BOOT(1005),
        ZIGBEE_RADIO(1006),
        SUBGHZ_RADIO(1007),
        USM(1008),
        PCU_BANK0(1009),
        PCU_BANK1(1010),
        BMU_APP(1011),
        IBL_BMU(1012),
        IBL_E3(1013),
        PCU_DMIR(1014),
        BMU_DMIR(1015),
        DMIR_ASIC(2000),
        DMIR_SUNSPEC(2001),
        DMIR_FW_REGS(2002),
        DMIR_EVENTS(2003),
        DMIR_RTDB(2004),
        DMIR_SCOPE(2005),
        DMIR_SYS_CONFIG(2006),
        DMIR_DEVICE_INFO(2007),
        DMIR_SYSTEM(2008),
        DMIR_MDE_DEFINITIONS(2009),
        DMIR_COMMON(2010),
        DMIR_SOLROVO(2011),
        DMIR_ENCHARGE(2012),
        /**
         * INV_START and INV_END are plain entries; nothing in this class uses them as the bounds
         * of a range.
         */
        INV_START(9998),
        INV_END(9999),
        ;
        /**
         * These constants repeat each entry's number as compile-time constants, so they can serve
         * as switch case labels. Each one must equal the number passed to its entry.
         */
        public static final int ENCHARGE_DEVICE_VALUE = 13;
        public static final int ENCHARGE_MICRO_VALUE = 14;
        public static final int ENCHARGE_CTRL_VALUE = 15;
        public static final int ENCHARGE_BMU_VALUE = 16;
        public static final int SOLROVO_DEVICE_VALUE = 17;
        public static final int SOLROVO_CTRL_VALUE = 18;
        public static final int ENBRIDGE_DEVICE_VALUE = 19;
        public static final int ZIGBEE_MODULE_VALUE = 20;
        public static final int SUBGHZ_MODULE_VALUE = 21;
        public static final int NONE_VALUE = 999;
        public static final int E3_CHG_APP_VALUE = 1000;
        public static final int E3_PWR_APP_VALUE = 1001;
        public static final int E3_CHG_PARAM_DM_VALUE = 1002;
        public static final int E3_PWR_PARAM_DM_VALUE = 1003;
        public static final int E3_MANUF_DM_VALUE = 1004;
        public static final int ZIGBEE_BOOT_VALUE = 1005;
        public static final int ZIGBEE_RADIO_VALUE = 1006;
        public static final int SUBGHZ_RADIO_VALUE = 1007;
        public static final int USM_VALUE = 1008;
        public static final int PCU_BANK0_VALUE = 1009;
        public static final int PCU_BANK1_VALUE = 1010;
        public static final int BMU_APP_VALUE = 1011;
        public static final int IBL_BMU_VALUE = 1012;
        public static final int IBL_E3_VALUE = 1013;
        public static final int PCU_DMIR_VALUE = 1014;
        public static final int BMU_DMIR_VALUE = 1015;
        public static final int DMIR_ASIC_VALUE = 2000;
        public static final int DMIR_SUNSPEC_VALUE = 2001;
        public static final int DMIR_FW_REGS_VALUE = 2002;
        public static final int DMIR_EVENTS_VALUE = 2003;
        public static final int DMIR_RTDB_VALUE = 2004;
        public static final int DMIR_SCOPE_VALUE = 2005;
        public static final int DMIR_SYS_CONFIG_VALUE = 2006;
        public static final int DMIR_DEVICE_INFO_VALUE = 2007;
        public static final int DMIR_SYSTEM_VALUE = 2008;
        public static final int DMIR_MDE_DEFINITIONS_VALUE = 2009;
        public static final int DMIR_COMMON_VALUE = 2010;
        public static final int DMIR_SOLROVO_VALUE = 2011;
        public static final int DMIR_ENCHARGE_VALUE = 2012;
        public static final int INV_START_VALUE = 9998;
        public static final int INV_END_VALUE = 9999;

        /**
         * Returns the number stored at construction, not the ordinal, so reordering entries does
         * not change it; for example DMIR_ASIC.getNumber() is 2000.
         */
        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static DalvazaUID valueOf(int value) {
            // Gives the same result as forNumber, including null for an unknown number.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static DalvazaUID forNumber(int value) {
            // Every entry needs a case here. An entry left out would make forNumber return null
            // for its number, and the verifier would then reject it.
            switch (value) {
                case 13:
                    return ENCHARGE_DEVICE;
                case 14:
                    return ENCHARGE_MICRO;
                case 15:
                    return ENCHARGE_CTRL;
                case 16:
                    return ENCHARGE_BMU;
                case 17:
                    return SOLROVO_DEVICE;
                case 18:
                    return SOLROVO_CTRL;
                case 19:
                    return ENBRIDGE_DEVICE;
                case 20:
                    return ZIGBEE_MODULE;
                case 21:
                    return SUBGHZ_MODULE;
                case 999:
                    return NONE;
                case 1000:
                    return E3_CHG_APP;
                case 1001:
                    return E3_PWR_APP;
                case 1002:
                    return E3_CHG_PARAM_DM;
                case 1003:
                    return E3_PWR_PARAM_DM;
                case 1004:
                    return E3_MANUF_DM;
                case 1005:
                    return ZIGBEE_BOOT;
                case 1006:
                    return ZIGBEE_RADIO;
                case 1007:
                    return SUBGHZ_RADIO;
                case 1008:
                    return USM;
                case 1009:
                    return PCU_BANK0;
                case 1010:
                    return PCU_BANK1;
                case 1011:
                    return BMU_APP;
                case 1012:
                    return IBL_BMU;
                case 1013:
                    return IBL_E3;
                case 1014:
                    return PCU_DMIR;
                case 1015:
                    return BMU_DMIR;
                case 2000:
                    return DMIR_ASIC;
                case 2001:
                    return DMIR_SUNSPEC;
                case 2002:
                    return DMIR_FW_REGS;
                case 2003:
                    return DMIR_EVENTS;
                case 2004:
                    return DMIR_RTDB;
                case 2005:
                    return DMIR_SCOPE;
                case 2006:
                    return DMIR_SYS_CONFIG;
                case 2007:
                    return DMIR_DEVICE_INFO;
                case 2008:
                    return DMIR_SYSTEM;
                case 2009:
                    return DMIR_MDE_DEFINITIONS;
                case 2010:
                    return DMIR_COMMON;
                case 2011:
                    return DMIR_SOLROVO;
                case 2012:
                    return DMIR_ENCHARGE;
                case 9998:
                    return INV_START;
                case 9999:
                    return INV_END;
                // An unknown number gives null rather than an exception, so callers must check for
                // null.
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<DalvazaUID>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * A single shared map that hands off to forNumber, so map lookups and the switch cannot
         * disagree.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                DalvazaUID> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<DalvazaUID>() {
                    @Override
                    public DalvazaUID findValueByNumber(final int number) {
                        return DalvazaUID.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return com.dalvaza.installer.model.data.ble.DalvazaUniqueIds.DalvazaUID.DalvazaUIDVerifier.INSTANCE;
        }

        /**
         * Singleton verifier: isInRange is true exactly when forNumber finds an entry, so 1015
         * passes and 1016 fails.
         */
        public static final class DalvazaUIDVerifier implements com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new DalvazaUIDVerifier();

            private DalvazaUIDVerifier() {}

            @Override
            public boolean isInRange(final int number) {
                return DalvazaUID.forNumber(number) != null;
            }
        }

        /**
         * Set once per entry by the constructor and never changed afterwards.
         */
        private final int value;

        DalvazaUID(final int value) {
            this.value = value;
        }
    }
}
