/*
 * Carries a login outcome to the LoginCallBack: code is 200 on success or else the failure message
 * code, dec holds a readable description, and filedErrorCode holds the SDK's last error, which is
 * set only for code 5.
 */
package com.torsavia.hkvideolibrary.login;

public class LoginObj {

    public int code;
    public int filedErrorCode;
    public String dec;

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getFiledErrorCode() {
        return filedErrorCode;
    }

    public void setFiledErrorCode(int filedErrorCode) {
        this.filedErrorCode = filedErrorCode;
    }
}
