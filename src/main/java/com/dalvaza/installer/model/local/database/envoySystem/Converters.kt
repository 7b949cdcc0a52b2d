package com.dalvaza.installer.model.local.database.envoySystem

import androidx.room.TypeConverter

import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.envoy.PcsSettings
import com.dalvaza.installer.core.data.system.Address
import com.dalvaza.installer.core.data.system.EnvoyCircuitPhase
import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.core.data.system.PermitDetails
import com.dalvaza.installer.core.data.system.ProvisionedEnvoy
import com.dalvaza.installer.core.data.tariffandstorage.Currency
import com.dalvaza.installer.core.data.tariffandstorage.SingleRate
import com.dalvaza.installer.core.data.tariffandstorage.StorageMode
import com.dalvaza.installer.hems.data.model.HemsDeviceCount
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.BatteryMode
import com.dalvaza.installer.model.data.CurveInfo
import com.dalvaza.installer.model.data.DeviceCountEnvoy
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnvoyRefIds
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.GridConnectionType
import com.dalvaza.installer.model.data.NamePlateRating
import com.dalvaza.installer.model.data.PIMCountryInfo
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.PcuDevice
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum
import com.dalvaza.installer.model.data.RelayConfig
import com.dalvaza.installer.model.data.StartupPCBA
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Energy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.HemsGateway
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.Ordered
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRioState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.text.DateFormat
import java.util.Date

/**
 * This class provides converter methods for converting objects to and from TypeConverters for Room database.
 */
class Converters {

    /**
     * StringConverter class contains methods for converting String objects to and from TypeConverters.
     */
    class StringConverter {

        /**
         * Converts a JSON string to a List of Strings.
         *
         * @param string The JSON string to convert.
         * @return The List of Strings.
         */
        @TypeConverter
        fun fromString(string: String?): List<String>? {
            // A null column stays null, while a non-null string must be valid JSON for a string
            // array. The result is cast without a check, so a wrong element type surfaces only
            // when the elements are used.
            return string?.let {
                // The TypeToken carries the List<String> element type past erasure, so the parser
                // knows what to build.
                SystemHelpers.parseJson(
                    it, object : TypeToken<List<String>>() {}.type
                ) as List<String>
            }
        }

        /**
         * Converts a List of Strings to a JSON string.
         *
         * @param stringList The List of Strings to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(stringList: List<String>?): String? {
            return stringList?.let {
                // An empty list is stored as "[]", not as null, so it reads back as an empty list.
                Gson().toJson(it)
            }
        }
    }

    /**
     * AddressConverter class contains methods for converting Address objects to and from TypeConverters.
     */
    class AddressConverter {

        /**
         * Converts an Address object to a JSON string.
         *
         * @param address The Address object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromAddress(address: Address?): String? {
            return address?.let {
                Gson().toJson(it)
            }
        }

        /**
         * Converts a JSON string to an Address object.
         *
         * @param address The JSON string to convert.
         * @return The Address object.
         */
        @TypeConverter
        fun fromString(address: String?): Address? {
            return address?.let {
                // The fields are filled by reflection on Address. Renaming a field changes the
                // JSON keys, so rows that are already stored stop populating that field.
                Gson().fromJson(it, Address::class.java)
            }
        }
    }

    /**
     * OwnerConverter class contains methods for converting Owner objects to and from TypeConverters.
     */
    class OwnerConverter {

        /**
         * Converts an Owner object to a JSON string.
         *
         * @param owner The Owner object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromOwner(owner: Owner?): String? {
            return owner?.let {
                Gson().toJson(it)
            }
        }

        /**
         * Converts a JSON string to an Owner object.
         *
         * @param owner The JSON string to convert.
         * @return The Owner object.
         */
        @TypeConverter
        fun fromString(owner: String?): Owner? {
            return owner?.let {
                // Owner fields map to JSON keys by name. Renaming a field leaves existing stored
                // values unread for that field.
                Gson().fromJson(it, Owner::class.java)
            }
        }
    }

    /**
     * EnergyConverter class contains methods for converting Energy objects to and from TypeConverters.
     */
    class EnergyConverter {

        /**
         * Converts an Energy object to a JSON string.
         *
         * @param energy The Energy object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromEnergy(energy: Energy?): String? {
            return energy?.let {
                Gson().toJson(it)
            }
        }

        /**
         * Converts a JSON string to an Energy object.
         *
         * @param energy The JSON string to convert.
         * @return The Energy object.
         */
        @TypeConverter
        fun fromString(energy: String?): Energy? {
            return energy?.let {
                // Energy is read back by field name, so stored JSON and the class fields must keep
                // the same names.
                Gson().fromJson(it, Energy::class.java)
            }
        }
    }

    /**
     * CurrencyConverter class contains methods for converting Currency objects to and from TypeConverters.
     */
    class CurrencyConverter {

        /**
         * Converts a Currency object to a JSON string.
         *
         * @param currency The Currency object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromCurrency(currency: Currency?): String? {
            return currency?.let {
                Gson().toJson(it)
            }
        }

        /**
         * Converts a JSON string to a Currency object.
         *
         * @param currency The JSON string to convert.
         * @return The Currency object.
         */
        @TypeConverter
        fun fromString(currency: String?): Currency? {
            return currency?.let {
                // Currency is read by field name, and a renamed field reads back as its default.
                Gson().fromJson(it, Currency::class.java)
            }
        }
    }

    /**
     * ModuleConverter class contains methods for converting Module objects to and from TypeConverters.
     */
    class ModuleConverter {

        /**
         * Converts a JSON string to a List of Modules.
         *
         * @param modules The JSON string to convert.
         * @return The List of Modules.
         */
        @TypeConverter
        fun fromString(modules: String?): List<com.dalvaza.installer.model.data.devices.Module>? {
            return modules?.let {
                // The fully qualified Module name is used because the name is otherwise ambiguous.
                // The TypeToken keeps the element type so that parseJson builds Module objects.
                SystemHelpers.parseJson(
                    it, object : TypeToken<List<com.dalvaza.installer.model.data.devices.Module>>() {}.type
                ) as List<com.dalvaza.installer.model.data.devices.Module>
            }
        }

        /**
         * Converts a List of Modules to a JSON string.
         *
         * @param moduleList The List of Modules to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(moduleList: List<com.dalvaza.installer.model.data.devices.Module>?): String? {
            return moduleList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * ArrayConverter class contains methods for converting EnArray objects to and from TypeConverters.
     */
    class ArrayConverter {

        /**
         * Converts a JSON string to an ArrayList of EnArrays.
         *
         * @param arrays The JSON string to convert.
         * @return The ArrayList of EnArrays.
         */
        @TypeConverter
        fun fromString(arrays: String?): ArrayList<EnArray>? {
            return arrays?.let {
                // The TypeToken keeps the EnArray element type, which is erased at runtime.
                // Without it, Gson would build its default map objects instead of EnArray
                // instances.
                val type = object : TypeToken<ArrayList<EnArray>>() {}.type
                // Date fields inside EnArray are parsed with the default date and time styles.
                // The writer below uses a default Gson instance, so any change to this format has
                // to stay compatible with the text that writer produces.
                val gson = GsonBuilder().setDateFormat(DateFormat.DEFAULT, DateFormat.DEFAULT).create()
                gson.fromJson<ArrayList<EnArray>>(it, type)
            }
        }

        /**
         * Converts an ArrayList of EnArrays to a JSON string.
         *
         * @param arrayList The ArrayList of EnArrays to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(arrayList: ArrayList<EnArray>?): String? {
            return arrayList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * SingleRateConverter class contains methods for converting SingleRate objects to and from TypeConverters.
     */
    class SingleRateConverter {

        /**
         * Converts a JSON string to a SingleRate object.
         *
         * @param tariffs The JSON string to convert.
         * @return The SingleRate object.
         */
        @TypeConverter
        fun fromString(tariffs: String?): SingleRate? {
            return tariffs?.let {
                // SingleRate is stored as a single JSON object, even though the writer method is
                // named fromArrayList.
                SystemHelpers.parseJson(it, object : TypeToken<SingleRate>() {}.type) as SingleRate
            }
        }

        /**
         * Converts a SingleRate object to a JSON string.
         *
         * @param tariffList The SingleRate object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(tariffList: SingleRate?): String? {
            return tariffList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * DateConverter class contains methods for converting Date objects to and from TypeConverters.
     */
    class DateConverter {

        /**
         * Converts a timestamp (in milliseconds) to a Date object.
         *
         * @param value The timestamp to convert.
         * @return The Date object.
         */
        @TypeConverter
        fun fromTimestamp(value: String?): Date? {
            // A stored "null" is the text written by dateToTimestamp for a null Date, so it must
            // map back to null rather than reach toLong(); any other non-numeric text makes
            // toLong() throw.
            return value?.let {
                if (it != "null") {
                    return Date(it.toLong())
                }
                return null
            }
        }

        /**
         * Converts a Date object to a timestamp (in milliseconds).
         *
         * @param date The Date object to convert.
         * @return The timestamp.
         */
        @TypeConverter
        fun dateToTimestamp(date: Date?): String {
            // Null is stored as the text "null" instead of SQL NULL, so this column always holds a
            // string; for example, a Date with time 1500 is stored as "1500".
            return (date?.time ?: "null").toString()
        }
    }

    /**
     * PcuDeviceConverter class contains methods for converting PcuDevice objects to and from TypeConverters.
     */
    class PcuDeviceConverter {

        /**
         * Converts a JSON string to a List of PcuDevices.
         *
         * @param pcuDevices The JSON string to convert.
         * @return The List of PcuDevices.
         */
        @TypeConverter
        fun fromString(pcuDevices: String?): List<PcuDevice>? {
            return pcuDevices?.let {
                // The unchecked cast trusts the stored JSON to be an array of PcuDevice objects.
                SystemHelpers.parseJson(it, object : TypeToken<List<PcuDevice>>() {}.type) as List<PcuDevice>
            }
        }

        /**
         * Converts a List of PcuDevices to a JSON string.
         *
         * @param pcuDeviceList The List of PcuDevices to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(pcuDeviceList: List<PcuDevice>?): String? {
            return pcuDeviceList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * RangeTestDeviceTypeConverters class contains methods for converting RangeTestDeviceTypeEnum objects to and from TypeConverters.
     */
    class RangeTestDeviceTypeConverters {

        /**
         * Converts a RangeTestDeviceTypeEnum value to an integer.
         *
         * @param value The RangeTestDeviceTypeEnum value to convert.
         * @return The integer value.
         */
        @TypeConverter
        fun fromDeviceType(value: RangeTestDeviceTypeEnum): Int? {
            // Storing the ordinal ties saved rows to the declaration order of the enum constants.
            // toDeviceType relies on that same order.
            return value.ordinal
        }

        /**
         * Converts an integer value to a RangeTestDeviceTypeEnum.
         *
         * @param value The integer value to convert.
         * @return The RangeTestDeviceTypeEnum value.
         */
        @TypeConverter
        fun toDeviceType(value: Int): RangeTestDeviceTypeEnum {
            // Each branch must match the ordinal order of RangeTestDeviceTypeEnum, because
            // fromDeviceType stores value.ordinal. If the enum constants are reordered or
            // inserted, stored rows will read back as different types.
            return when (value) {
                0 -> RangeTestDeviceTypeEnum.Node1
                1 -> RangeTestDeviceTypeEnum.Node2
                2 -> RangeTestDeviceTypeEnum.Envoy
                3 -> RangeTestDeviceTypeEnum.Encharge
                4 -> RangeTestDeviceTypeEnum.Solrovo
                5 -> RangeTestDeviceTypeEnum.Extender
                6 -> RangeTestDeviceTypeEnum.SolrovoEncharge
                else -> RangeTestDeviceTypeEnum.Envoy
            }
        }
    }

    /**
     * PcsSettingConverter class contains methods for converting PcsSettingData objects to and from TypeConverters.
     */
    class PcsSettingConverter {

        /**
         * Converts a JSON string to a List of PcsSettingData.
         *
         * @param pcuDevices The JSON string to convert.
         * @return The List of PcsSettingData.
         */
        @TypeConverter
        fun fromString(pcuDevices: String?): List<PcsSettingData>? {
            return pcuDevices?.let {
                // The parameter name does not match the type. The column holds a JSON array of
                // PcsSettingData.
                SystemHelpers.parseJson(
                    it, object : TypeToken<List<PcsSettingData>>() {}.type
                ) as List<PcsSettingData>
            }
        }

        /**
         * Converts a List of PcsSettingData to a JSON string.
         *
         * @param pcuDeviceList The List of PcsSettingData to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(pcuDeviceList: List<PcsSettingData>?): String? {
            return pcuDeviceList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * PcsConverter class contains methods for converting PcsSettings objects to and from TypeConverters.
     */
    class PcsConverter {

        /**
         * Converts a JSON string to a PcsSettings object.
         *
         * @param pcs The JSON string to convert.
         * @return The PcsSettings object.
         */
        @TypeConverter
        fun fromString(pcs: String?): PcsSettings? {
            return pcs?.let {
                SystemHelpers.parseJson(it, object : TypeToken<PcsSettings>() {}.type) as PcsSettings
            }
        }

        /**
         * Converts a PcsSettings object to a JSON string.
         *
         * @param pcsList The PcsSettings object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(pcsList: PcsSettings?): String? {
            return pcsList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * EnsembleDeviceConverter class contains methods for converting EnsembleDevice objects to and from TypeConverters.
     */
    class EnsembleDeviceConverter {

        /**
         * Converts a JSON string to a List of EnsembleDevice.
         *
         * @param ensembleDevices The JSON string to convert.
         * @return The List of EnsembleDevice, or an empty list if the string is null.
         */
        @TypeConverter
        fun fromString(ensembleDevices: String?): List<EnsembleDevice> {
            // Unlike the other readers, this one never returns null. A null column comes back as
            // an empty list, so callers never see null on a read, even though the writer can store
            // null.
            return if (ensembleDevices == null) {
                emptyList()
            } else {
                val type = object : TypeToken<List<EnsembleDevice>>() {}.type
                // A non-null string that is not a JSON array makes Gson throw, and the text "null"
                // yields null despite the non-null return type.
                return Gson().fromJson(ensembleDevices, type)
            }
        }

        /**
         * Converts a List of EnsembleDevice to a JSON string.
         *
         * @param ensembleDevices The List of EnsembleDevice to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(ensembleDevices: List<EnsembleDevice>?): String? {
            return ensembleDevices?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * EnchargeOversubscriptionConverter class contains methods for converting PcsSettingData.EnchargeOversubscription objects to and from TypeConverters.
     */
    class EnchargeOversubscriptionConverter {

        /**
         * Converts a JSON string to a PcsSettingData.EnchargeOversubscription object.
         *
         * @param pcs The JSON string to convert.
         * @return The PcsSettingData.EnchargeOversubscription object.
         */
        @TypeConverter
        fun fromString(pcs: String?): PcsSettingData.EnchargeOversubscription? {
            return pcs?.let {
                // The nested type is named in full so that parseJson builds
                // PcsSettingData.EnchargeOversubscription and not its outer class.
                SystemHelpers.parseJson(it, object : TypeToken<PcsSettingData.EnchargeOversubscription>() {}.type) as PcsSettingData.EnchargeOversubscription
            }
        }

        /**
         * Converts a PcsSettingData.EnchargeOversubscription object to a JSON string.
         *
         * @param pcsList The PcsSettingData.EnchargeOversubscription object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(pcsList: PcsSettingData.EnchargeOversubscription?): String? {
            return pcsList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * MainPanelCompatibilityConverter class contains methods for converting PcsSettingData.MainPanelCompatibility objects to and from TypeConverters.
     */
    class MainPanelCompatibilityConverter {

        /**
         * Converts a JSON string to a PcsSettingData.MainPanelCompatibility object.
         *
         * @param pcs The JSON string to convert.
         * @return The PcsSettingData.MainPanelCompatibility object.
         */
        @TypeConverter
        fun fromString(pcs: String?): PcsSettingData.MainPanelCompatibility? {
            return pcs?.let {
                SystemHelpers.parseJson(it, object : TypeToken<PcsSettingData.MainPanelCompatibility>() {}.type) as PcsSettingData.MainPanelCompatibility
            }
        }

        /**
         * Converts a PcsSettingData.MainPanelCompatibility object to a JSON string.
         *
         * @param pcsList The PcsSettingData.MainPanelCompatibility object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(pcsList: PcsSettingData.MainPanelCompatibility?): String? {
            return pcsList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * PvOversubscriptionConverter class contains methods for converting PcsSettingData.PvOversubscription objects to and from TypeConverters.
     */
    class PvOversubscriptionConverter {

        /**
         * Converts a JSON string to a PcsSettingData.PvOversubscription object.
         *
         * @param pcs The JSON string to convert.
         * @return The PcsSettingData.PvOversubscription object.
         */
        @TypeConverter
        fun fromString(pcs: String?): PcsSettingData.PvOversubscription? {
            return pcs?.let {
                SystemHelpers.parseJson(it, object : TypeToken<PcsSettingData.PvOversubscription>() {}.type) as PcsSettingData.PvOversubscription
            }
        }

        /**
         * Converts a PcsSettingData.PvOversubscription object to a JSON string.
         *
         * @param pcsList The PcsSettingData.PvOversubscription object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(pcsList: PcsSettingData.PvOversubscription?): String? {
            return pcsList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * AggregatePelConverter class contains methods for converting AggregatePelSettingsData objects to and from TypeConverters.
     */
    class AggregatePelConverter {

        /**
         * Converts a JSON string to an AggregatePelSettingsData object.
         *
         * @param aggregatePelSettingsData The JSON string to convert.
         * @return The AggregatePelSettingsData object.
         */
        @TypeConverter
        fun fromString(aggregatePelSettingsData: String?): AggregatePelSettingsData? {
            return aggregatePelSettingsData?.let {
                SystemHelpers.parseJson(it, object : TypeToken<AggregatePelSettingsData>() {}.type) as AggregatePelSettingsData
            }
        }

        /**
         * Converts an AggregatePelSettingsData object to a JSON string.
         *
         * @param aggregatePelSettingsList The AggregatePelSettingsData object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(aggregatePelSettingsList: AggregatePelSettingsData?): String? {
            return aggregatePelSettingsList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * AggregatePelSettingsConverter class contains methods for converting AggregatePelSettingsData.PelSettings objects to and from TypeConverters.
     */
    class AggregatePelSettingsConverter {

        /**
         * Converts a JSON string to an AggregatePelSettingsData.PelSettings object.
         *
         * @param aggregatePelSettingsData The JSON string to convert.
         * @return The AggregatePelSettingsData.PelSettings object.
         */
        @TypeConverter
        fun fromString(aggregatePelSettingsData: String?): AggregatePelSettingsData.PelSettings? {
            return aggregatePelSettingsData?.let {
                // This converter handles the nested PelSettings type, while AggregatePelConverter
                // handles the outer AggregatePelSettingsData. Each column uses whichever converter
                // matches its declared type.
                SystemHelpers.parseJson(it, object : TypeToken<AggregatePelSettingsData.PelSettings>() {}.type) as AggregatePelSettingsData.PelSettings
            }
        }

        /**
         * Converts an AggregatePelSettingsData.PelSettings object to a JSON string.
         *
         * @param aggregatePelSettingsList The AggregatePelSettingsData.PelSettings object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(aggregatePelSettingsList: AggregatePelSettingsData.PelSettings?): String? {
            return aggregatePelSettingsList?.let {
                Gson().toJson(it)

            }
        }
    }

    /**
     * ObteRenConverter class contains methods for converting ObteRenConfigDataResponse objects to and from TypeConverters.
     */
    class ObteRenConverter {

        /**
         * Converts a JSON string to a ObteRenConfigDataResponse object.
         *
         * @param obteRen The JSON string to convert.
         * @return The ObteRenConfigDataResponse object.
         */
        @TypeConverter
        fun fromString(obteRen: String?): ObteRenConfigDataResponse? {
            return obteRen?.let {
                SystemHelpers.parseJson(it, object : TypeToken<ObteRenConfigDataResponse>() {}.type) as ObteRenConfigDataResponse
            }
        }

        /**
         * Converts a ObteRenConfigDataResponse object to a JSON string.
         *
         * @param dryContacts The ObteRenConfigDataResponse object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(dryContacts: ObteRenConfigDataResponse?): String? {
            return dryContacts?.let {
                Gson().toJson(it)

            }
        }
    }

    /**
     * ObteRenConfigConverter class contains methods for converting ArrayList<ObteRenConfigDataResponseItem> objects to and from TypeConverters.
     */
    class ObteRenConfigConverter {

        /**
         * Converts a JSON string to an ArrayList<ObteRenConfigDataResponseItem> object.
         *
         * @param obteRen The JSON string to convert.
         * @return The ArrayList<ObteRenConfigDataResponseItem> object.
         */
        @TypeConverter
        fun fromString(obteRen: String?): ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>? {
            return obteRen?.let {
                // The column holds only the item array, not a full ObteRenConfigDataResponse.
                // That makes it a separate converter from ObteRenConverter.
                SystemHelpers.parseJson(
                    it, object : TypeToken<ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>>() {}.type
                ) as ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>
            }
        }

        /**
         * Converts an ArrayList<ObteRenConfigDataResponseItem> object to a JSON string.
         *
         * @param dryContacts The ArrayList<ObteRenConfigDataResponseItem> object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(dryContacts: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>?): String? {
            return dryContacts?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * ExerciseConfigConverter class contains methods for converting GeneratorSettings.ExerciseConfig objects to and from TypeConverters.
     */
    class ExerciseConfigConverter {

        /**
         * Converts a JSON string to a GeneratorSettings.ExerciseConfig object.
         *
         * @param exerciseConfig The JSON string to convert.
         * @return The GeneratorSettings.ExerciseConfig object.
         */
        @TypeConverter
        fun fromString(exerciseConfig: String?): GeneratorSettings.ExerciseConfig? {
            return exerciseConfig?.let {
                SystemHelpers.parseJson(it, object : TypeToken<GeneratorSettings.ExerciseConfig>() {}.type) as GeneratorSettings.ExerciseConfig
            }
        }

        /**
         * Converts a GeneratorSettings.ExerciseConfig object to a JSON string.
         *
         * @param exerciseConfig The GeneratorSettings.ExerciseConfig object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(exerciseConfig: GeneratorSettings.ExerciseConfig?): String? {
            return exerciseConfig?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * DefaultSOCConverter class contains methods for converting GeneratorSettings.DefaultSOC objects to and from TypeConverters.
     */
    class DefaultSOCConverter {

        /**
         * Converts a JSON string to a GeneratorSettings.DefaultSOC object.
         *
         * @param defaultSOC The JSON string to convert.
         * @return The GeneratorSettings.DefaultSOC object.
         */
        @TypeConverter
        fun fromString(defaultSOC: String?): GeneratorSettings.DefaultSOC? {
            return defaultSOC?.let {
                SystemHelpers.parseJson(it, object : TypeToken<GeneratorSettings.DefaultSOC>() {}.type) as GeneratorSettings.DefaultSOC
            }
        }

        /**
         * Converts a GeneratorSettings.DefaultSOC object to a JSON string.
         *
         * @param defaultSOC The GeneratorSettings.DefaultSOC object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(defaultSOC: GeneratorSettings.DefaultSOC?): String? {
            return defaultSOC?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * ScheduleConverter class contains methods for converting GeneratorSettings.Schedule objects to and from TypeConverters.
     */
    class ScheduleConverter {

        /**
         * Converts a JSON string to a GeneratorSettings.Schedule object.
         *
         * @param schedule The JSON string to convert.
         * @return The GeneratorSettings.Schedule object.
         */
        @TypeConverter
        fun fromString(schedule: String?): GeneratorSettings.Schedule? {
            return schedule?.let {
                SystemHelpers.parseJson(it, object : TypeToken<GeneratorSettings.Schedule>() {}.type) as GeneratorSettings.Schedule
            }
        }

        /**
         * Converts a GeneratorSettings.Schedule object to a JSON string.
         *
         * @param schedule The GeneratorSettings.Schedule object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(schedule: GeneratorSettings.Schedule?): String? {
            return schedule?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * DefaultConverter class contains methods for converting GeneratorSettings.Default objects to and from TypeConverters.
     */
    class DefaultConverter {

        /**
         * Converts a JSON string to a GeneratorSettings.Default object.
         *
         * @param static The JSON string to convert.
         * @return The GeneratorSettings.Default object.
         */
        @TypeConverter
        fun fromString(static: String?): GeneratorSettings.Default? {
            // The value is held as the JSON of GeneratorSettings.Default. The parameter name is
            // only a label.
            return static?.let {
                SystemHelpers.parseJson(it, object : TypeToken<GeneratorSettings.Default>() {}.type) as GeneratorSettings.Default
            }
        }

        /**
         * Converts a GeneratorSettings.Default object to a JSON string.
         *
         * @param static The GeneratorSettings.Default object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(static: GeneratorSettings.Default?): String? {
            return static?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * DaysConverter class contains methods for converting GeneratorSettings.Days objects to and from TypeConverters.
     */
    class DaysConverter {

        /**
         * Converts a JSON string to a GeneratorSettings.Days object.
         *
         * @param days The JSON string to convert.
         * @return The GeneratorSettings.Days object.
         */
        @TypeConverter
        fun fromString(days: String?): GeneratorSettings.Days? {
            return days?.let {
                SystemHelpers.parseJson(it, object : TypeToken<GeneratorSettings.Days>() {}.type) as GeneratorSettings.Days
            }
        }

        /**
         * Converts a GeneratorSettings.Days object to a JSON string.
         *
         * @param days The GeneratorSettings.Days object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(days: GeneratorSettings.Days?): String? {
            return days?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * PeriodsConverter class contains methods for converting GeneratorSettings.Periods objects to and from TypeConverters.
     */
    class PeriodsConverter {

        /**
         * Converts a JSON string to a GeneratorSettings.Periods object.
         *
         * @param periods The JSON string to convert.
         * @return The GeneratorSettings.Periods object.
         */
        @TypeConverter
        fun fromString(periods: String?): GeneratorSettings.Periods? {
            return periods?.let {
                SystemHelpers.parseJson(it, object : TypeToken<GeneratorSettings.Periods>() {}.type) as GeneratorSettings.Periods
            }
        }

        /**
         * Converts a GeneratorSettings.Periods object to a JSON string.
         *
         * @param periods The GeneratorSettings.Periods object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(periods: GeneratorSettings.Periods?): String? {
            return periods?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * PermitDetailsConverter class contains methods for converting PermitDetails objects to and from TypeConverters.
     */
    class PermitDetailsConverter {

        /**
         * Converts a JSON string to a PermitDetails object.
         *
         * @param permitdetails The JSON string to convert.
         * @return The PermitDetails object.
         */
        @TypeConverter
        fun fromString(permitdetails: String?): PermitDetails? {
            return permitdetails?.let {
                SystemHelpers.parseJson(it, object : TypeToken<PermitDetails>() {}.type) as PermitDetails
            }
        }

        /**
         * Converts a PermitDetails object to a JSON string.
         *
         * @param permitdetails The PermitDetails object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(permitdetails: PermitDetails?): String? {
            return permitdetails?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * DerMappingConverter class contains methods for converting DER objects to and from TypeConverters.
     */
    class DerMappingConverter {

        /**
         * Converts a JSON string to a DER object.
         *
         * @param derDetails The JSON string to convert.
         * @return The DER object.
         */
        @TypeConverter
        fun fromString(derDetails: String?): DER? {
            return derDetails?.let {
                // The column holds the JSON of one DER object.
                SystemHelpers.parseJson(it, object : TypeToken<DER>() {}.type) as DER
            }
        }

        /**
         * Converts a DER object to a JSON string.
         *
         * @param derDetails The DER object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(derDetails: DER?): String? {
            return derDetails?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * PELRelayConfigConverter class contains methods for converting RelayConfig objects to and from TypeConverters.
     */
    class PELRelayConfigConverter {

        /**
         * Converts a JSON string to a RelayConfig object.
         *
         * @param relayConfig The JSON string to convert.
         * @return The RelayConfig object.
         */
        @TypeConverter
        fun fromString(relayConfig: String?): RelayConfig? {
            return relayConfig?.let {
                // The column holds the JSON of a single RelayConfig object.
                SystemHelpers.parseJson(it, object : TypeToken<RelayConfig>() {}.type) as RelayConfig
            }
        }

        /**
         * Converts a RelayConfig object to a JSON string.
         *
         * @param relayConfig The RelayConfig object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(relayConfig: RelayConfig?): String? {
            return relayConfig?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * ExtenderConverter class contains methods for converting Extender objects to and from TypeConverters.
     */
    class ExtenderConverter {

        /**
         * Converts a JSON string to an Extender object.
         *
         * @param extender The JSON string to convert.
         * @return The Extender object.
         */
        @TypeConverter
        fun fromString(extender: String?): Extender? {
            return extender?.let {
                SystemHelpers.parseJson(it, object : TypeToken<Extender>() {}.type) as Extender
            }
        }

        /**
         * Converts an Extender object to a JSON string.
         *
         * @param extender The Extender object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(extender: Extender?): String? {
            return extender?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * NonDalvazaLanveDexConverter class contains methods for converting NonDalvazaLanveDex objects to and from TypeConverters.
     */
    class NonDalvazaLanveDexConverter {

        /**
         * Converts a JSON string to a List of NonDalvazaLanveDex.
         *
         * @param pvInverters The JSON string to convert.
         * @return The List of NonDalvazaLanveDex.
         */
        @TypeConverter
        fun fromString(pvInverters: String?): List<NonDalvazaLanveDex>? {
            return pvInverters?.let {
                // The column holds a JSON array of NonDalvazaLanveDex objects.
                SystemHelpers.parseJson(it, object : TypeToken<List<NonDalvazaLanveDex>>() {}.type) as List<NonDalvazaLanveDex>
            }
        }

        /**
         * Converts a List of NonDalvazaLanveDex to a JSON string.
         *
         * @param lanveDexList The List of NonDalvazaLanveDex to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(lanveDexList: List<NonDalvazaLanveDex>?): String? {
            return lanveDexList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * StartupPCBAConverter class contains methods for converting StartupPCBA objects to and from TypeConverters.
     */
    class StartupPCBAConverter {

        /**
         * Converts a JSON string to a StartupPCBA object.
         *
         * @param startupPCBA The JSON string to convert.
         * @return The StartupPCBA object.
         */
        @TypeConverter
        fun fromString(startupPCBA: String?): StartupPCBA? {
            return startupPCBA?.let {
                SystemHelpers.parseJson(it, object : TypeToken<StartupPCBA>() {}.type) as StartupPCBA
            }
        }

        /**
         * Converts a StartupPCBA object to a JSON string.
         *
         * @param startupPCBA The StartupPCBA object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(startupPCBA: StartupPCBA?): String? {
            return startupPCBA?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * EnvoyCircuitPhaseConverter class contains methods for converting EnvoyCircuitPhase objects to and from TypeConverters.
     */
    class EnvoyCircuitPhaseConverter {

        /**
         * Converts a JSON string to a List of EnvoyCircuitPhase.
         *
         * @param envoyCircuitPhase The JSON string to convert.
         * @return The List of EnvoyCircuitPhase.
         */
        @TypeConverter
        fun fromString(envoyCircuitPhase: String?): List<EnvoyCircuitPhase>? {
            return envoyCircuitPhase?.let {
                // The column holds a JSON array of EnvoyCircuitPhase objects.
                SystemHelpers.parseJson(it, object : TypeToken<List<EnvoyCircuitPhase>>() {}.type) as List<EnvoyCircuitPhase>
            }
        }

        /**
         * Converts a List of EnvoyCircuitPhase to a JSON string.
         *
         * @param envoyCircuitPhaseList The List of EnvoyCircuitPhase to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(envoyCircuitPhaseList: List<EnvoyCircuitPhase>?): String? {
            return envoyCircuitPhaseList?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * RetiredInvertersConverter class contains methods for converting lists of retired Inverter objects to and from TypeConverters.
     */
    class RetiredInvertersConverter {

        /**
         * Converts a JSON string to a List of Inverters.
         *
         * @param inverters The JSON string to convert.
         * @return The List of Inverters.
         */
        @TypeConverter
        fun fromString(inverters: String?): List<Inverter>? {
            return inverters?.let {
                // The stored list is read back as full Inverter objects. Any field added to
                // Inverter reads as its default for rows written earlier.
                SystemHelpers.parseJson(it, object : TypeToken<List<Inverter>>() {}.type) as List<Inverter>
            }
        }

        /**
         * Converts a List of Inverters to a JSON string.
         *
         * @param retiredInverters The List of Inverters to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(retiredInverters: List<Inverter>?): String? {
            return retiredInverters?.let {
                Gson().toJson(it)
            }
        }
    }

    class FirebaseZalleRioStatesConverter {
        @TypeConverter
        fun listToString(list: List<FirebaseZalleRioState>?): String? {
            // An explicit null check gives the same null-in, null-out rule that the let-based
            // converters follow.
            if (list == null) {
                return null
            }

            // Passing the full generic type to toJson serializes the elements as
            // FirebaseZalleRioState, not as their runtime classes.
            val type = object : TypeToken<List<FirebaseZalleRioState>>() {}.type
            return Gson().toJson(list, type)
        }

        @TypeConverter
        fun stringToList(string: String?): List<FirebaseZalleRioState>? {
            if (string == null) {
                return null
            }
            val type = object : TypeToken<List<FirebaseZalleRioState>>() {}.type
            // The cast is to MutableList, while the declared return type is List. This works only
            // if SystemHelpers.parseJson yields a mutable list for a list type.
            return SystemHelpers.parseJson(string, type) as MutableList<FirebaseZalleRioState>
        }
    }

    class ProvisionedEnvoysConverter {
        @TypeConverter
        fun listToString(list: List<ProvisionedEnvoy>?): String? {
            if (list == null) {
                return null
            }

            // The explicit list type keeps element serialization tied to ProvisionedEnvoy.
            val type = object : TypeToken<List<ProvisionedEnvoy>>() {}.type
            return Gson().toJson(list, type)
        }

        @TypeConverter
        fun stringToList(string: String?): List<ProvisionedEnvoy>? {
            if (string == null) {
                return null
            }
            val type = object : TypeToken<List<ProvisionedEnvoy>>() {}.type
            // As with the other list readers, the cast assumes parseJson returns a mutable list
            // for this TypeToken.
            return SystemHelpers.parseJson(string, type) as MutableList<ProvisionedEnvoy>
        }
    }

    class StorageModeConverter {

        /**
         * Converts a StorageMode object to a JSON string.
         *
         * @param storageMode The StorageMode object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromStorageMode(storageMode: StorageMode?): String? {
            // This writes the same result as the let form used elsewhere: null in gives null out,
            // and otherwise the JSON of StorageMode.
            return if (storageMode != null) Gson().toJson(storageMode) else null
        }

        /**
         * Converts a JSON string to a StorageMode object.
         *
         * @param storageMode The JSON string to convert.
         * @return The StorageMode object, or null if the string is null.
         */
        @TypeConverter
        fun fromString(storageMode: String?): StorageMode? {
            // This reads StorageMode directly with a new Gson instance, not through
            // SystemHelpers.parseJson.
            return if (storageMode != null) Gson().fromJson(storageMode, StorageMode::class.java) else null
        }
    }

    class QuaviLioConverter {

        /**
         * Converts a JSON string to a QuaviLio object.
         *
         * @param quaviLio The JSON string to convert.
         * @return The QuaviLio object, or null if the string is null.
         */
        @TypeConverter
        fun fromString(quaviLio: String?): QuaviLio? {
            return quaviLio?.let {
                SystemHelpers.parseJson(it, object : TypeToken<QuaviLio>() {}.type) as QuaviLio
            }
        }

        /**
         * Converts a QuaviLio object to a JSON string.
         *
         * @param quaviLio The QuaviLio object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromObject(quaviLio: QuaviLio?): String? {
            return quaviLio?.let {
                Gson().toJson(it)
            }
        }
    }

    class QuaviLioScanConverter {

        /**
         * Converts a JSON string to an ArrayList of Scanned objects.
         *
         * @param scanned The JSON string to convert.
         * @return The ArrayList of Scanned objects.
         */
        @TypeConverter
        fun fromString(scanned: String?): ArrayList<Scanned>? {
            return scanned?.let {
                // An ArrayList is requested so that the declared ArrayList return type holds after
                // the cast.
                SystemHelpers.parseJson(it, object : TypeToken<ArrayList<Scanned>>() {}.type) as ArrayList<Scanned>
            }
        }

        /**
         * Converts an ArrayList of Scanned objects to a JSON string.
         *
         * @param list The ArrayList of Scanned objects to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(list: ArrayList<Scanned>?): String? {
            // An empty list is stored as "[]", which keeps it distinct from a null column.
            return if (list != null) Gson().toJson(list) else null
        }
    }

    class QuaviLioOrderedConverter {

        /**
         * Converts a JSON string to an ArrayList of Ordered objects.
         *
         * @param ordered The JSON string to convert.
         * @return The ArrayList of Ordered objects.
         */
        @TypeConverter
        fun fromString(ordered: String?): ArrayList<Ordered>? {
            return ordered?.let {
                // The TypeToken asks for ArrayList<Ordered> to match the declared ArrayList return
                // type.
                SystemHelpers.parseJson(it, object : TypeToken<ArrayList<Ordered>>() {}.type) as ArrayList<Ordered>
            }
        }

        /**
         * Converts an ArrayList of Ordered objects to a JSON string.
         *
         * @param list The ArrayList of Ordered objects to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(list: ArrayList<Ordered>?): String? {
            return if (list != null) Gson().toJson(list) else null
        }
    }

    class HemsDeviceDataConverter {
        @TypeConverter
        fun fromString(hemsDeviceData: String?): List<HemsDeviceData>? {
            return hemsDeviceData?.let {
                // The column holds a JSON array of HemsDeviceData. The cast is unchecked.
                SystemHelpers.parseJson(it, object : TypeToken<List<HemsDeviceData>>() {}.type) as List<HemsDeviceData>
            }
        }

        @TypeConverter
        fun fromArrayList(hemsDeviceData: List<HemsDeviceData>?): String? {
            return hemsDeviceData?.let {
                Gson().toJson(it)
            }
        }
    }

    class HemsCountConverter {

        /**
         * Converts a JSON string to a List of HemsDeviceCount objects.
         *
         * @param hemsCount The JSON string to convert.
         * @return The List of HemsDeviceCount objects if the string is not null, otherwise null.
         */
        @TypeConverter
        fun fromString(hemsCount: String?): List<HemsDeviceCount>? {
            return hemsCount?.let {
                // A null column gives null, while an empty array gives an empty list.
                SystemHelpers.parseJson(it, object : TypeToken<List<HemsDeviceCount>>() {}.type) as List<HemsDeviceCount>
            }
        }

        /**
         * Converts a List of HemsDeviceCount objects to a JSON string.
         *
         * @param hemsCountList The List of HemsDeviceCount objects to convert.
         * @return The JSON string if the list is not null, otherwise null.
         */
        @TypeConverter
        fun fromArrayList(hemsCountList: List<HemsDeviceCount>?): String? {
            return hemsCountList?.let {
                Gson().toJson(it)
            }
        }
    }

    class HemsGatewaysConverter {

        /*
        Function to convert HemsGateways from JSON string
         */
        @TypeConverter
        fun fromString(hemsGateways: String?): List<HemsGateway>? {
            return hemsGateways?.let {
                // The column holds a JSON array of HemsGateway objects.
                SystemHelpers.parseJson(it, object : TypeToken<List<HemsGateway>>(){}.type) as List<HemsGateway>
            }
        }

        /*
        Function to convert HemsGateways list to JSON string
         */
        @TypeConverter
        fun fromArrayList(hemsGatewaysList: List<HemsGateway>?): String? {
            return hemsGatewaysList?.let {
                Gson().toJson(it)
            }
        }

    }

    class MultiEnvoyDeviceCountConverter {

        /**
         * Converts a list of DeviceCountEnvoy to a JSON string.
         *
         * @param list The list of DeviceCountEnvoy to be converted.
         * @return The JSON string representation of the list, or null if the list is null.
         */
        @TypeConverter
        fun listToString(list: List<DeviceCountEnvoy>?): String? {
            if (list == null) {
                return null
            }

            // The generic type is given so that Gson writes the elements as DeviceCountEnvoy.
            val type = object : TypeToken<List<DeviceCountEnvoy>>() {}.type
            return Gson().toJson(list, type)
        }

        /**
         * Converts a JSON string to a list of DeviceCountEnvoy.
         *
         * @param string The JSON string to be converted.
         * @return The list of DeviceCountEnvoy, or null if the string is null.
         */
        @TypeConverter
        fun stringToList(string: String?): List<DeviceCountEnvoy>? {
            if (string == null) {
                return null
            }

            val type = object : TypeToken<List<DeviceCountEnvoy>>() {}.type
            // The cast to MutableList relies on parseJson producing a mutable list for a List
            // TypeToken.
            return SystemHelpers.parseJson(string, type) as MutableList<DeviceCountEnvoy>
        }
    }

    class SwapEnvoyIndexConvertor {

        /**
         * Converts an EnvoyRefIds object to a JSON string.
         *
         * @param swapEnvoyIndex The EnvoyRefIds object to convert.
         * @return The JSON string representation of the EnvoyRefIds object, or null if the object is null.
         */
        @TypeConverter
        fun fromEnvoyIndex(swapEnvoyIndex: EnvoyRefIds?): String? {
            return swapEnvoyIndex?.let {
                Gson().toJson(it)
            }
        }

        /**
         * Converts a JSON string to an EnvoyRefIds object.
         *
         * @param swapEnvoyIndex The JSON string to be converted.
         * @return The EnvoyRefIds object, or null if the string is null.
         */
        @TypeConverter
        fun fromString(swapEnvoyIndex: String?): EnvoyRefIds? {
            return swapEnvoyIndex?.let {
                // EnvoyRefIds is read with a plain Gson instance, bypassing
                // SystemHelpers.parseJson.
                Gson().fromJson(it, EnvoyRefIds::class.java)
            }
        }
    }

    class GridConnectionTypeConverter {

        /**
         * Converts a JSON string to a GridConnectionType object.
         *
         * @param gridConnectionType The JSON string to convert.
         * @return The GridConnectionType object, or null if the string is null.
         */
        @TypeConverter
        fun fromString(gridConnectionType: String?): GridConnectionType? {
            return gridConnectionType?.let {
                // GridConnectionType is stored as JSON text, so the stored form depends on how
                // Gson serializes this type.
                SystemHelpers.parseJson(it, object : TypeToken<GridConnectionType>() {}.type) as GridConnectionType
            }
        }


        /**
         * Converts a GridConnectionType object to a JSON string.
         *
         * @param gridConnectionType The GridConnectionType object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromObject(gridConnectionType: GridConnectionType?): String? {
            return gridConnectionType?.let {
                Gson().toJson(it)
            }
        }
    }


    class NamePlateRatingConverter {

        /**
         * Converts a JSON string to a NamePlateRating object.
         *
         * @param namePlateRating The JSON string to convert.
         * @return The NamePlateRating object, or null if the string is null.
         */
        @TypeConverter
        fun fromString(namePlateRating: String?): NamePlateRating? {
            return namePlateRating?.let {
                SystemHelpers.parseJson(it, object : TypeToken<NamePlateRating>() {}.type) as NamePlateRating
            }
        }


        /**
         * Converts a NamePlateRating object to a JSON string.
         *
         * @param namePlateRating The NamePlateRating object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromObject(namePlateRating: NamePlateRating?): String? {
            return namePlateRating?.let {
                Gson().toJson(it)
            }
        }
    }

    class BatteryModeConverter {

        /**
         * Converts a JSON string to a BatteryMode object.
         *
         * @param batteryMode The JSON string to convert.
         * @return The BatteryMode object, or null if the string is null.
         */
        @TypeConverter
        fun fromString(batteryMode: String?): BatteryMode? {
            return batteryMode?.let {
                // BatteryMode is stored as Gson JSON, so reading depends on the same Gson
                // representation being used when it was written.
                SystemHelpers.parseJson(it, object : TypeToken<BatteryMode>() {}.type) as BatteryMode
            }
        }

        /**
         * Converts a BatteryMode object to a JSON string.
         *
         * @param batteryMode The BatteryMode object to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromObject(batteryMode: BatteryMode?): String? {
            return batteryMode?.let {
                Gson().toJson(it)
            }
        }
    }

    class SelreRoConverter {

        /**
         * Converts a JSON string to a list of SelreRo objects.
         *
         * @param selreRoList The JSON string to convert.
         * @return The list of SelreRo objects, or null if the string is null.
         */
        @TypeConverter
        fun fromString(selreRoList: String?): List<SelreRo>? {
            return selreRoList?.let {
                // The column holds a JSON array of SelreRo objects.
                SystemHelpers.parseJson(it, object : TypeToken<List<SelreRo>>() {}.type) as List<SelreRo>
            }
        }

        /**
         * Converts a list of SelreRo objects to a JSON string.
         *
         * @param selreRoList The list of SelreRo objects to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(selreRoList: List<SelreRo>?): String? {
            return selreRoList?.let {
                Gson().toJson(it)
            }
        }
    }

    class PIMInfoConverter {

        /**
         * Converts a JSON string to a list of PIMCountryInfo objects.
         *
         * @param pimInfoList The JSON string to convert.
         * @return The list of PIMCountryInfo objects, or null if the string is null.
         */
        @TypeConverter
        fun fromString(pimInfoList: String?): MutableList<PIMCountryInfo>? {
            return pimInfoList?.let {
                // A MutableList is requested so that callers can modify the list that is read
                // back.
                SystemHelpers.parseJson(it, object : TypeToken<MutableList<PIMCountryInfo>>() {}.type) as MutableList<PIMCountryInfo>
            }
        }

        /**
         * Converts a list of PIMCountryInfo objects to a JSON string.
         *
         * @param pimInfoList The list of PIMCountryInfo objects to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(pimInfoList: MutableList<PIMCountryInfo>?): String? {
            return pimInfoList?.let {
                Gson().toJson(it)
            }
        }
    }

    class CurveInfoConverter {

        /**
         * Converts a JSON string to a list of CurveInfo objects.
         *
         * @param pimCurveInfoList The JSON string to convert.
         * @return The list of CurveInfo objects, or null if the string is null.
         */
        @TypeConverter
        fun fromString(pimCurveInfoList: String?): List<CurveInfo>? {
            return pimCurveInfoList?.let {
                // The column holds a JSON array of CurveInfo objects.
                SystemHelpers.parseJson(it, object : TypeToken<List<CurveInfo>>() {}.type) as List<CurveInfo>
            }
        }

        /**
         * Converts a list of CurveInfo objects to a JSON string.
         *
         * @param pimCurveInfoList The list of CurveInfo objects to convert.
         * @return The JSON string.
         */
        @TypeConverter
        fun fromArrayList(pimCurveInfoList: List<CurveInfo>?): String? {
            return pimCurveInfoList?.let {
                Gson().toJson(it)
            }
        }
    }

}
