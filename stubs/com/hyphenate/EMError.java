// Stand-in for the Hyphenate chat SDK's error codes (com.hyphenate.EMError). The numbers are this
// stand-in's own; they are passed to EMCallBack.onError.
package com.hyphenate;

public class EMError {
    public static final int EM_NO_ERROR = 0;
    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 102;
}
