/*
 * Carries a request failure as a numeric code plus a message for the user. The message is also the
 * Throwable message, and the original error is kept as the cause.
 */
package com.bellebex.gamebox.http;

/**
 * 请求失败时交给观察者的异常：错误码与可以直接展示给用户的提示。
 * RetrofitManager 把网络、解析等各种错误都转换成它。
 */
public class ApiException extends Exception {
    //未知错误
    public static final int UNKNOWN = 1000;
    //返回内容无法解析
    public static final int PARSE_ERROR = 1001;
    //网络连接失败
    public static final int NETWORK_ERROR = 1002;
    //连接或读取超时
    public static final int TIMEOUT_ERROR = 1003;

    /**
     * Either one of the constants above or, for HTTP failures converted in RetrofitManager, the
     * HTTP status code itself.
     */
    private final int code;
    private final String displayMessage;

    public ApiException(int code, String displayMessage, Throwable cause) {
        super(displayMessage, cause);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
