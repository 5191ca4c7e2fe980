/*
 * Realm-persistable error record that combines a nested FaultModel, login fields, a code, a
 * message, a stack trace and a token status flag. toString renders the whole object as JSON
 * through CommonUtils.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;

import io.realm.RealmObject;

public class ErrorMessage extends RealmObject {

    /**
     * A nested RealmObject, so Realm stores it as a link to a FaultModel record rather than
     * inline.
     */
    private FaultModel fault;
    private String login;
    private String loginSuccess;
    private String code;
    private String message;
    private String stackTrace;
    private boolean fpTokenStatus;

    public boolean isFpTokenStatus() {
        return fpTokenStatus;
    }

    public void setFpTokenStatus(boolean fpTokenStatus) {
        this.fpTokenStatus = fpTokenStatus;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public FaultModel getFault() {
        return fault;
    }

    public void setFault(FaultModel fault) {
        this.fault = fault;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(String loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String mCode) {
        this.code = mCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String mMessage) {
        this.message = mMessage;
    }

    /**
     * Runs wherever the object is printed or concatenated into a string, so logs show its fields
     * as JSON. The output depends entirely on CommonUtils.convertClassToJson.
     */
    @Override
    public String toString() {
        return CommonUtils.convertClassToJson(this);
    }

}
