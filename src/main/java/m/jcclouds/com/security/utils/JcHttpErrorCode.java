package m.jcclouds.com.security.utils;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.ErrorString;

public class JcHttpErrorCode {
    public static String getErrorStr(Object errData) {
        String result = ErrorString.error_unknown;
        try {
            // {"message":"Account was taken","code":1002,"data":[]}
            HashMap hm = (HashMap) errData;
            result =  hm.get("message").toString();
        } catch (Exception e) {

        }
        return result;
    }
}
