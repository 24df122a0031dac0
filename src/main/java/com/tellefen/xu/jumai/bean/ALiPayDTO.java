package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Alipay order made by the server: the signed order string for the client pay call.
 */
public class ALiPayDTO implements Serializable {

    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
