/*
 * Holds one image entry read from XML and stored as a Room row. The name comes from an XML
 * attribute, and the MD5 digest and size from required elements. The device part number and build
 * time are optional elements and may stay null. Parsing never fills the primary key, so
 * compoundPrimaryKey has to run after the other fields are set and before the entity is stored.
 */
package com.dalvaza.installer.model.data.envoy;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
@Entity(tableName = "envoy_image_info")
public class EnvoyImgInfoEntry implements Serializable {

    /**
     * No required flag is given, so Simple XML treats this element as required; a missing element
     * makes parsing fail.
     */
    @Element(name = "fileMD5Digest")
    private String md5Digest;

    @Attribute(name = "name")
    private String name;

    @Element(required = false)
    private String devicePartNumber;

    /**
     * This is a boxed Long so that an absent optional element leaves it null instead of 0.
     */
    @Element(required = false)
    private Long buildTime;

    @Element(name = "imgSize")
    private long size;

    @NonNull
    @PrimaryKey
    private String primaryKey;

    /**
     * Builds the key from the name, part number and build time. For example, name "app", part
     * number null and build time 42 give "[N:app][D:null][B:42]". Entries that differ only in
     * digest or size therefore get the same key.
     */
    public void compoundPrimaryKey() {
        primaryKey = String.format("[N:%s][D:%s][B:%d]", name, devicePartNumber, buildTime);
    }

    public Long getBuildTime() {
        return buildTime;
    }

    public String getDevicePartNumber() {
        return devicePartNumber;
    }

    public String getMd5Digest() {
        return md5Digest;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public long getSize() {
        return size;
    }

    public void setBuildTime(Long buildTime) {
        this.buildTime = buildTime;
    }

    public void setDevicePartNumber(String devicePartNumber) {
        this.devicePartNumber = devicePartNumber;
    }

    public void setMd5Digest(String md5Digest) {
        this.md5Digest = md5Digest;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setSize(long size) {
        this.size = size;
    }

}
