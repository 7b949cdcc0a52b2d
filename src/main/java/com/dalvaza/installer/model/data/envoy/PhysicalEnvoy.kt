/*
 * Describes a device read from an envoy_info XML document, where strict = false lets unknown
 * elements pass and only build_info and web-tokens may be absent. The record can move between
 * Android components as a Parcelable, and the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. Two lookups scan the package list by name to pull out version
 * strings. toString renders the object as JSON instead of the data class default.
 */
package com.dalvaza.installer.model.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import java.io.Serializable
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

  @Root(name = "envoy_info", strict = false)
  data class PhysicalEnvoy(
    @field:Element(name = "time") var time: Long = 0L,
    @field:Element(name = "device") var device: PhysicalEnvoyDevice? = null,
    @field:ElementList(entry = "package", inline = true) var packages: List<PhysicalEnvoyPackage>? = null,
    @field:Element(name = "build_info", required = false) var buildInfo: EnvoyBuildInfo? = null,
    @field:Element(name = "web-tokens", required = false) var web_tokens: Boolean? = false
  ) : Serializable, Parcelable {

    /**
     * Returns the version of the first package named security; returns null when packages is null
     * or no package has that name.
     */
    fun getFirmwareSecurityVersion(): String? {
      packages?.let {
        for (pep: PhysicalEnvoyPackage in it) {
          if (pep.name == "security") return pep.version
        }
      }
      return null
    }

    /**
     * Runs the same scan as getFirmwareSecurityVersion, but for the package named app.
     */
    val firmwareVersion: String?
      get() {
        packages?.let {
          for (pep: PhysicalEnvoyPackage in it) {
            if (pep.name == "app") return pep.version
          }
        }
        return null
      }

    override fun toString(): String {
      // Builds a new Gson on each call; GsonUtils.shouldSkipFieldDeserialization decides which
      // fields to skip, and no class is skipped.
      return GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
          return GsonUtils.shouldSkipFieldDeserialization(f)
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
          return false
        }
      })
        .create().toJson(this);
    }

    /**
     * Reads in the same sequence writeToParcel writes: time, device, packages, buildInfo, then one
     * byte for web_tokens. Reordering either side corrupts every later field.
     */
    constructor(parcel: Parcel) : this(
      parcel.readLong(),
      parcel.readParcelable(PhysicalEnvoyDevice::class.java.classLoader),
      parcel.createTypedArrayList(PhysicalEnvoyPackage.CREATOR),
      parcel.readParcelable(EnvoyBuildInfo::class.java.classLoader),
      parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeLong(time)
      parcel.writeParcelable(device, flags)
      parcel.writeTypedList(packages)
      parcel.writeParcelable(buildInfo, flags)
      // A null web_tokens is written as 0, so it comes back as false, not null.
      parcel.writeByte(if (web_tokens == true) 1 else 0)
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object CREATOR : Parcelable.Creator<PhysicalEnvoy> {
      override fun createFromParcel(parcel: Parcel): PhysicalEnvoy {
        return PhysicalEnvoy(parcel)
      }

      override fun newArray(size: Int): Array<PhysicalEnvoy?> {
        return arrayOfNulls(size)
      }
    }
  }
