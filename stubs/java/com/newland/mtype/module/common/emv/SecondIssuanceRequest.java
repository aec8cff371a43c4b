// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the issuer's answer handed back to the chip.
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    private byte[] issuerScriptTemplate1;
    private byte[] issuerScriptTemplate2;
    private byte[] issuerAuthenticationData;
    private String authorisationCode;

    public void setIssuerScriptTemplate1(byte[] v) {
        issuerScriptTemplate1 = v;
    }

    public void setIssuerScriptTemplate2(byte[] v) {
        issuerScriptTemplate2 = v;
    }

    public void setIssuerAuthenticationData(byte[] v) {
        issuerAuthenticationData = v;
    }

    public void setAuthorisationCode(String v) {
        authorisationCode = v;
    }
}
