/*
 * Models a nested JSON document as mutable Kotlin data classes. A top-level wrapper holds one
 * profile, with its text metadata and a tree of parameter groups. Each group ends in either a
 * single integer setting (SVFD) or a list of x/y/z points (CrvPts). Gson matches JSON keys through
 * each @SerializedName, so renaming a Kotlin property leaves the wire format unchanged. @Parcelize
 * makes every level Parcelable, so the whole tree can be passed between Android components.
 */
package com.dalvaza.installer.model.data

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The root object; profile stays null unless the JSON supplies a "profile" key or a caller sets
 * it.
 */
@SuppressLint("UnsafeOptInUsageError")
@Parcelize
data class GeneratorProfile(
    @SerializedName("profile")
    var profile: Profile? = null
) : Parcelable {
    /**
     * The three strings default to fixed text, but an explicit JSON null still overwrites them
     * with null.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class Profile(
        @SerializedName("profile_type")
        var profileType: String? = "Private profile",
        @SerializedName("name")
        var name: String? = "OffGrid Generator Profile Parameters",
        @SerializedName("description")
        var description: String? = "Generator Profile Parameters for OffGrid",
        @SerializedName("OverlayProfileParameters")
        var overlayProfileParameters: OverlayProfileParameters? = null
    ) : Parcelable

    /**
     * Each group is independently nullable, so code reading the tree must null-check every level.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class OverlayProfileParameters(
        @SerializedName("FRT")
        var frt: FRT? = null,
        @SerializedName("VRT")
        var vrt: VRT? = null,
        @SerializedName("ES")
        var es: ES? = null,
        @SerializedName("MCP")
        var mcp: MCP? = null
    ) : Parcelable

    /**
     * Both keys share the PT1 shape; property pT1 is bound to "PTUF1", so the JSON key and
     * property name differ.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class FRT(
        @SerializedName("PTUF1")
        var pT1: PT1? = null,
        @SerializedName("PTOF1")
        var ptof1: PT1? = null
    ) : Parcelable

    /**
     * The same paired-curve layout as FRT, under different JSON keys.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class VRT(
        @SerializedName("PTUV1")
        var ptuv1: PT1? = null,
        @SerializedName("PTOV1")
        var ptov1: PT1? = null
    ) : Parcelable

    /**
     * The value list itself, and each entry in it, may be null.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class CrvPts(
        @SerializedName("objref")
        var objref: String? = null,
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("value")
        var value: List<Values?>? = null
    ) : Parcelable
    /**
     * One curve point; any coordinate may be absent and stay null.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class Values(
        @SerializedName("x")
        var x: Int? = null,
        @SerializedName("y")
        var y: Int? = null,
        @SerializedName("z")
        var z: Int? = null
    ) : Parcelable
    /**
     * A single-entry wrapper that mirrors the JSON nesting.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class ES(
        @SerializedName("ES1")
        var eS1: ES1? = null
    ) : Parcelable
    /**
     * Holds the parameter attributes under the "pattr" key.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class ES1(
        @SerializedName("pattr")
        var pattr: ES1Pattr? = null
    ) : Parcelable
    /**
     * Each limit is a separate SVFD, so each carries its own objref and type strings alongside its
     * number.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class ES1Pattr(
        @SerializedName("StrDlTms")
        var strDlTms: SVFD? = null,
        @SerializedName("VMin")
        var vMin: SVFD? = null,
        @SerializedName("VMax")
        var vMax: SVFD? = null,
        @SerializedName("FMin")
        var fMin: SVFD? = null,
        @SerializedName("FMax")
        var fMax: SVFD? = null
    ) : Parcelable
    /**
     * A single-entry wrapper, built like ES.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class MCP(
        @SerializedName("MCP1")
        var mcP1: MCP1? = null
    ) : Parcelable
    /**
     * Nests its parameters under "pattr", like ES1.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class MCP1(
        @SerializedName("pattr")
        var pattr: MCP1Pattr? = null
    ) : Parcelable
    /**
     * Each bound is an SVFD holding an integer value.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class MCP1Pattr(
        @SerializedName("SVDMax")
        var sVDMax: SVFD? = null,
        @SerializedName("SFDMin")
        var sFDMin: SVFD? = null,
        @SerializedName("SFDMax")
        var sFDMax: SVFD? = null
    ) : Parcelable
    /**
     * Both the FRT and VRT curves use this wrapper.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class PT1(
        @SerializedName("pattr")
        var pattr: PT1Pattr? = null
    ) : Parcelable
    /**
     * numPts is stored apart from crvPts and is not checked against the list length.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class PT1Pattr(
        @SerializedName("crvPts")
        var crvPts: CrvPts? = null,
        @SerializedName("numPts")
        var numPts: SVFD? = null
    ) : Parcelable
    /**
     * Unlike the other fields, value defaults to 0 rather than null.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Parcelize
    data class SVFD(
        @SerializedName("objref")
        var objref: String? = null,
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("value")
        var value: Int? = 0
    ) : Parcelable
}
