/*
 * Maps an imgInfoTbl XML document to a list of devInfo elements. Each devInfo carries a devPartNum
 * attribute and its own imgInfoEntry children, which become EnvoyImgInfoEntry objects.
 * createInstance builds a path under the config directory and hands the parsing to FileUtils. Any
 * exception is logged and turned into a null result, so callers have to check for null.
 */
package com.dalvaza.installer.model.data.envoy;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dalvaza.installer.utils.Constants;
import com.dalvaza.installer.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import timber.log.Timber;

@Root(name = "imgInfoTbl", strict = false)

public class EnvoyUpgradeFilesResponse implements Serializable {

    /**
     * inline = true means the devInfo elements sit directly under the root with no wrapping list
     * element.
     */
    @ElementList(entry = "devInfo", inline = true)
    private List<EnvoyDeviceInfo> deviceInfo;

    @Nullable
    public static EnvoyUpgradeFilesResponse createInstance(Context context, String fileName){
        try {
            return FileUtils.parseAndGetUpgradeFilesInfo(context, Constants.FilePath.Companion.getCONFIG() + File.separator + fileName, "upgrade_files.xml");
        } catch (Exception exception) {
            // Logs at info level only and then falls through to the null return.
            Timber.i("Exception while parsing Upgrade file: " + exception);
        }
        return null;
    }

    public List<EnvoyDeviceInfo> getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * strict = false lets Simple XML skip elements and attributes in devInfo that have no mapped
     * field.
     */
    @Root(strict = false)
    public static class EnvoyDeviceInfo implements Serializable {

        @ElementList(entry = "imgInfoEntry", inline = true)
        private List<EnvoyImgInfoEntry> imgInfo;

        @Attribute(name = "devPartNum")
        private String partNumber;

        public List<EnvoyImgInfoEntry> getImgInfo() {
            return imgInfo;
        }

        public String getPartNumber() {
            return partNumber;
        }

    }

}
