/*
 * User-facing messages for failed network requests: unknown error, no connection, timeout, and a
 * response that is not JSON.
 */
package m.jcclouds.com.mg_utillibrary.common;

/**
 * 网络请求的错误提示
 */
public class ErrorString {
    public static final String error_unknown = "未知错误";
    public static final String error_net = "网络连接失败，请检查网络";
    public static final String error_timeout = "网络连接超时，请稍后重试";
    public static final String error_notjson = "服务器返回的数据格式错误";
}
