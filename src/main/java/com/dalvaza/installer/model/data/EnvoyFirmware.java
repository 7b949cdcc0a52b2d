/*
 * Mutable holder that pairs four firmware versions with four download URL strings. Every field is
 * public and has a getter and setter that only read or assign it, so direct field access and the
 * accessors behave the same. Nothing links a URL to its version except the naming, and no value is
 * checked or copied.
 */
package com.dalvaza.installer.model.data;

public final class EnvoyFirmware {

    public FirmwareVersion defaultFirmware;
    public FirmwareVersion ensemble;
    public FirmwareVersion ensemble_6_1;
    public FirmwareVersion ensemble_7_0;
    public String defaultURL;
    public String ensembleURL;
    public String ensemble_6_1Url;
    public String ensemble_7_0Url;

    /**
     * Arguments are the four FirmwareVersion values followed by the four URLs in matching order;
     * because all four URLs are Strings, swapping two of them still compiles. Nulls are stored as
     * given.
     */
    public EnvoyFirmware(FirmwareVersion defaultFirmware, FirmwareVersion ensemble, FirmwareVersion ensemble_6_1, FirmwareVersion ensemble_7_0, String defaultURL, String ensembleURL, String ensemble_6_1Url, String ensemble_7_0Url) {
        this.defaultFirmware = defaultFirmware;
        this.ensemble = ensemble;
        this.ensemble_6_1 = ensemble_6_1;
        this.ensemble_7_0 = ensemble_7_0;
        this.defaultURL = defaultURL;
        this.ensembleURL = ensembleURL;
        this.ensemble_6_1Url = ensemble_6_1Url;
        this.ensemble_7_0Url = ensemble_7_0Url;
    }


    /**
     * Reads the defaultFirmware field; the accessor pair is named getDefault and setDefault
     * because default is a reserved word in Java.
     */
    public final FirmwareVersion getDefault() {
        return this.defaultFirmware;
    }

    public final void setDefault(FirmwareVersion defaultFirmware) {
        this.defaultFirmware = defaultFirmware;
    }

    public final FirmwareVersion getEnsemble() {
        return this.ensemble;
    }

    public final void setEnsemble(FirmwareVersion ensemble) {
        this.ensemble = ensemble;
    }

    public final FirmwareVersion getEnsemble_6_1() {
        return this.ensemble_6_1;
    }

    public final void setEnsemble_6_1(FirmwareVersion ensemble_6_1) {
        this.ensemble_6_1 = ensemble_6_1;
    }

    public final FirmwareVersion getEnsemble_7_0() {
        return this.ensemble_7_0;
    }

    public final void setEnsemble_7_0(FirmwareVersion ensemble_7_0) {
        this.ensemble_7_0 = ensemble_7_0;
    }

    public final String getDefaultURL() {
        return this.defaultURL;
    }

    /**
     * Plain assignment with no format check, so an empty or null URL is accepted.
     */
    public final void setDefaultURL(String defaultURL) {

        this.defaultURL = defaultURL;
    }

    public final String getEnsembleURL() {
        return this.ensembleURL;
    }

    public final void setEnsembleURL(String ensembleURL) {

        this.ensembleURL = ensembleURL;
    }

    public final String getEnsemble_6_1Url() {
        return this.ensemble_6_1Url;
    }

    public final void setEnsemble_6_1Url(String ensemble_6_1Url) {

        this.ensemble_6_1Url = ensemble_6_1Url;
    }

    public final String getEnsemble_7_0Url() {
        return this.ensemble_7_0Url;
    }

    public final void setEnsemble_7_0Url(String ensemble_7_0Url) {

        this.ensemble_7_0Url = ensemble_7_0Url;
    }


}
