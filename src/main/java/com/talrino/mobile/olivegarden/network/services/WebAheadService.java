/*
 * Singleton that sends web-ahead requests. An availability search is posted as a hand-built SOAP
 * envelope. Create, update, cancel, details and info-record calls are posted with bodies taken
 * from model objects. The search goes straight to RetrofitNetworkClient.enqueue; the other calls
 * go through the inherited sendRequest with a CustomCryptoManager service code picked per
 * operation. Every request carries the inherited conceptCode and the cookie from getSavedCookie.
 * Update, cancel and details also address one entry by corporation id, store id and entry id.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateWebHeadReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfoRequest;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import okhttp3.RequestBody;

import retrofit2.Call;

public class WebAheadService extends OGBaseService {

    /**
     * Shared instance, created lazily on the first getInstance call and reused afterwards.
     */
    private static WebAheadService mWebAheadService;

    private WebAheadService() {

    }

    public static WebAheadService getInstance() {

        if (mWebAheadService == null) {
            mWebAheadService = new WebAheadService();
        }
        return mWebAheadService;
    }

    /**
     * Wraps the envelope from getBodyXMLWebAheadSearch with CommonUtils.getRequestBodyXML. It also
     * passes corporationId and accountNumber as separate call arguments, so the same identifiers
     * reach the server both inside the XML and beside it.
     */
    public void getWebAheadAvailabilityV2(Context context, int numberOfPeople, String accountNumber, String corporationId, RetrofitCallBack<String> aRetrofitListener) {

        RequestBody body = CommonUtils.getRequestBodyXML(context, getBodyXMLWebAheadSearch(accountNumber, corporationId));
        RetrofitNetworkClient.enqueue(getServices(context).searchWebAHeadV2(body, corporationId, conceptCode, accountNumber, true, getSavedCookie(context)), aRetrofitListener);
    }


    /**
     * Builds a GetLocationWaitListStatusRequest whose LocationID pairs the corporation id with the
     * location number. Both values pass through escapeXml first, so an input such as A&B ends up
     * as A&amp;B in the element text. A null argument stays null after escaping, and string
     * concatenation then writes the text null into the element.
     */
    private String getBodyXMLWebAheadSearch(String accountNumber, String corporationId) {

        return "<soapenv:Envelope\n" +
                "    xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
                "    xmlns:web=\"http://www.restaurants.example/Message/WebAheadService\"\n" +
                "    xmlns:com=\"http://www.restaurants.example/CommonV3\"\n" +
                "    xmlns:com1=\"http://www.restaurants.example/Common\"\n" +
                "    xmlns:loc=\"http://www.restaurants.example/EBO/LocationV3\"\n" +
                "    xmlns:cor=\"http://www.restaurants.example/EBO/CorporationV2\">\n" +
                "    <soapenv:Header/>\n" +
                "    <soapenv:Body>\n" +
                "        <web:GetLocationWaitListStatusRequest>\n" +
                "            <com:Header>\n" +
                "                <com:Source>\n" +
                "                    <com:System>DP</com:System>\n" +
                "                </com:Source>\n" +
                "                <!--Optional:-->\n" +
                "            </com:Header>\n" +
                "            <loc:LocationID>\n" +
                "                <cor:CorporationID>" + escapeXml(corporationId) + "</cor:CorporationID>\n" +
                "                <loc:Number>" + escapeXml(accountNumber) + "</loc:Number>\n" +
                "            </loc:LocationID>\n" +
                "        </web:GetLocationWaitListStatusRequest>\n" +
                "    </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    // Escapes markup characters so values cannot alter the SOAP document; null stays null.
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public void createWebAhead(Context context, CreateWebHeadReq dataBody, RetrofitCallBack retrofitCallBack) throws BaseException {
        RequestBody body = CommonUtils.getRequestBody(context, dataBody);

        // The request's location id becomes the key. When isEmptyTextOrNull reports it as empty or
        // null, the literal TOG is used instead. For example, location id 123 gives key 123, and
        // an empty id gives TOG.
        String key = CommonUtils.isEmptyTextOrNull(dataBody.getLocationId()) ? "TOG" : dataBody.getLocationId();

        Call<String> call = getServices(context).createWebAHead(body, conceptCode, languageValue, key, true, getSavedCookie(context));
        // Tagged with the SERVICE_ECLUB code for sendRequest, unlike the other operations here,
        // which each use a web-ahead code.
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_ECLUB, call, retrofitCallBack);
    }

    /**
     * The identifiers arrive as (autoWebAHeadId, storeId, corpId) but are passed to the service as
     * (corpId, storeId, autoWebAHeadId), with the body after the flag. Keep this mapping when
     * changing either signature.
     */
    public void updateWebAhead(Context context, CreateWebHeadReq body, String autoWebAHeadId, String storeId, String corpId, RetrofitCallBack retrofitCallBack) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, body);

        Call<String> call = getServices(context).updateWebAHead(corpId, storeId, autoWebAHeadId, conceptCode,true, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_WEB_AHEAD, call, retrofitCallBack);
    }

    /**
     * Uses the same identifier reordering as updateWebAhead, with a CancelWebAHead body and the
     * SERVICE_CANCEL_WEB_AHEAD code.
     */
    public void cancelWebAhead(Context context, CancelWebAHead body, String autoWebAHeadId, String storeId, String corpId, RetrofitCallBack retrofitCallBack) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, body);

        Call<String> call = getServices(context).cancelWebAHead(corpId, storeId, autoWebAHeadId, conceptCode,true, requestBody, getSavedCookie(context));

        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_CANCEL_WEB_AHEAD, call, retrofitCallBack);
    }

    /**
     * Reuses the CancelWebAHead model as the body of a details lookup, and shares the
     * SERVICE_GET_WEB_AHEAD code with getWebAheadInfoRecord.
     */
    public void getWebAheadDetails(Context context, CancelWebAHead body, String autoWebAHeadId, String storeId, String corpId, RetrofitCallBack retrofitCallBack) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, body);

        Call<String> call = getServices(context).getWebAHeadDetails(corpId, storeId, autoWebAHeadId, conceptCode,true, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_WEB_AHEAD, call, retrofitCallBack);
    }

    public void getWebAheadInfoRecord(Context context, WebAheadInfoRequest body, RetrofitCallBack retrofitCallBack) throws BaseException {
        // The WebAheadInfoRequest goes to the service as is, without CommonUtils.getRequestBody,
        // so its serialization depends on how the service interface declares that parameter.
        Call<String> call = getServices(context).getWebAheadInfoRecord(conceptCode,true, body, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_WEB_AHEAD, call, retrofitCallBack);
    }
}
