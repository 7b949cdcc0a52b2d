/*
 * Wraps a dotted version string and orders versions by comparing their numeric parts one by one.
 * Equality is defined by that ordering, which is why hashCode is fixed. Only the string travels
 * through a Parcel.
 */
package com.dalvaza.installer.core.data.envoy;

import android.os.Parcel;
import android.os.Parcelable;

public final class Version implements Comparable<Version>, Parcelable {

    private String version;
    private boolean ignoreBuild = false;

    public Version() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (Version.class != o.getClass())
            return false;
        // Because equality comes from compareTo, "1.2" equals "1.2.0": the missing third part
        // counts as 0.
        return compareTo((Version) o) != 0 ? false : true;
    }

    @Override
    public int hashCode() {
        // Zero-padding and ignoreBuild can chain any two parsable versions into equality,
        // so only a constant hash stays consistent with equals.
        return 0;
    }

    @Override
    public int compareTo(Version anotherVersion) {
        // A null, null-string or empty other version makes this one rank higher. This check runs
        // first, so two empty versions compare as 1.
        if (anotherVersion == null || anotherVersion.version == null || anotherVersion.version.isEmpty())
            return 1;
        try {
            if (this.version.isEmpty())
                return -1;
            // The build part is skipped if either side asks for it.
            boolean ignoreBuild = false;
            if (anotherVersion.ignoreBuild || this.ignoreBuild) {
                ignoreBuild = true;
            }

            String[] pointVersions = getParts(this);
            String[] otherVersions = getParts(anotherVersion);

            // The loop runs to the longer length, and missing parts count as 0. With the build
            // ignored, "1.2.3" against "1.2.4" has length 3 and returns 0 at i = 2.
            int length = Math.max(pointVersions.length, otherVersions.length);
            for (int i = 0; i < length; i++) {
                // The last (build) part is not compared when the build is ignored
                if (i == length - 1 && ignoreBuild)
                    return 0;
                int thisPart = i < pointVersions.length ? Integer.parseInt(pointVersions[i]) : 0;
                int thatPart = i < otherVersions.length ? Integer.parseInt(otherVersions[i]) : 0;
                if (thisPart < thatPart)
                    return -1;
                if (thisPart > thatPart)
                    return 1;
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public Version(String pVersion) {
        this(pVersion, false);
    }

    public Version(String pVersion, boolean ignoreBuild) {
        version = pVersion;
        // A null input becomes "0.0.0", which isInvalidVersion reports.
        if (pVersion == null)
            version = "0.0.0";

        this.ignoreBuild = ignoreBuild;
    }

    private String[] getParts(Version version) {
        // Drops every character that is neither a digit nor a dot before splitting. For example,
        // "v1.2-rc3" becomes "1.23", which splits into ["1", "23"].
        return version.toString().replaceAll("[^\\d.]", "").split("\\.");
    }

    /**
     * Reads only the string, so ignoreBuild is always false after unparceling. Unlike the String
     * constructors, this one does not replace null with "0.0.0".
     */
    public Version(Parcel in) {
        version = in.readString();
    }

    public String getVersion() {
        return version;
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
    }

    public boolean isInvalidVersion() {
        return version.equals("0.0.0");
    }

    @Override
    public String toString() {
        return version;
    }
}
