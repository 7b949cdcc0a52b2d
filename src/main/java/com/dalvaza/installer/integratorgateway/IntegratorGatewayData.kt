/*
 * Gson model for an integrator gateway response: the "integrator" object holds a mode flag and a
 * list of gateways. Each gateway has a serial number, software version, communication value and
 * discovered flag. Setters are private, so values come from deserialization and other code can
 * only read them. Each class writes equals, hashCode and toString by hand over its fields, so two
 * parsed responses with the same content compare equal.
 */
package com.dalvaza.installer.integratorgateway

import com.google.gson.annotations.SerializedName

class IntegratorGatewayData {
    @SerializedName("integrator")
    var integratorGateway: IntegratorGatewayWithEnvoysData? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (!(other is IntegratorGatewayData)) return false
        // The nested gateway data is compared with its own equals, so its deep content decides
        // equality.
        if (this.integratorGateway != other.integratorGateway) return false
        return true
    }

    override fun hashCode(): Int {
        return this.integratorGateway!!.hashCode()
    }

    override fun toString(): String {
        return "IntegratorGatewayData(integratorGateway=${this.integratorGateway})"
    }

    class IntegratorGatewayWithEnvoysData {
        @SerializedName("gateways")
        var gateways: List<AssociatedEnvoyOfIntegratorGateway>? = null
            private set

        @SerializedName("mode")
        var mode: Boolean = false
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is IntegratorGatewayWithEnvoysData) return false

            if (this.mode != other.mode) return false
            if (this.gateways != other.gateways) return false
            return true
        }

        override fun hashCode(): Int {
            // Mode contributes 31 or 0, and the list's own hash is added to it; e.g. mode true
            // with a null list gives 31.
            var i = (if (this.mode) 1 else 0) * 31
            i += this.gateways?.hashCode() ?: 0
            return i
        }

        override fun toString(): String {
            return "IntegratorGatewayWithEnvoysData(mode=${this.mode}, gateways=${this.gateways})"
        }
    }

    class AssociatedEnvoyOfIntegratorGateway {
        @SerializedName("serial_number")
        var serialNumber: String? = null
            private set

        @SerializedName("sw_version")
        var swVersion: String? = null
            private set

        @SerializedName("communication")
        var communication: String? = null
            private set

        @SerializedName("discovered")
        var discovered: Boolean = false
            private set

        override fun hashCode(): Int {
            // The four fields are folded in the order equals checks them: serial hash times 31
            // plus version hash (0 if null), then times 31 plus communication hash, then times 31
            // plus 1 if discovered.
            var i = this.serialNumber!!.hashCode() * 31
            i += this.swVersion?.hashCode() ?: 0
            return ((i * 31 + this.communication!!.hashCode()) * 31) + (if (this.discovered) 1 else 0)
        }

        override fun toString(): String {
            return "AssociatedEnvoyOfIntegratorGateway(serialNumber=${this.serialNumber}, swVersion=${this.swVersion}, communication=${this.communication}, discovered=${this.discovered})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AssociatedEnvoyOfIntegratorGateway) return false

            // Two objects are equal only when all four fields match, which keeps equals consistent
            // with hashCode.
            if (this.serialNumber != other.serialNumber) return false
            if (this.swVersion != other.swVersion) return false
            if (this.communication != other.communication) return false
            if (this.discovered != other.discovered) return false
            return true
        }
    }
}
