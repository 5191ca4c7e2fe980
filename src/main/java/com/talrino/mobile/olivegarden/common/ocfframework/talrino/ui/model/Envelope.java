package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * SOAP answer of the wait-list service, read through its XML-to-JSON form (CommonUtils.convertXMLToClass),
 * so every key is an element name with its namespace prefix.
 */
public class Envelope implements Serializable {

    @SerializedName("soapenv:Envelope")
    private SoapenvEnvelope soapenvEnvelope;

    public SoapenvEnvelope getSoapenvEnvelope() {
        return soapenvEnvelope;
    }

    public static class SoapenvEnvelope implements Serializable {

        @SerializedName("soapenv:Body")
        private SoapenvBody soapenvBody;

        public SoapenvBody getSoapenvBody() {
            return soapenvBody;
        }
    }

    public static class SoapenvBody implements Serializable {

        @SerializedName("webahd:GetLocationWaitListStatusResponse")
        private WebahdGetLocationWaitListStatusResponse webahdGetLocationWaitListStatusResponse;

        public WebahdGetLocationWaitListStatusResponse getWebahdGetLocationWaitListStatusResponse() {
            return webahdGetLocationWaitListStatusResponse;
        }
    }
}
