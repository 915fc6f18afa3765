// Stand-in for the BluePay SDK (a billing service): receives the outcome of a pay call.
package com.bluepay.pay;

import java.io.Serializable;

public abstract class IPayCallback implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * status 1: the payment went through; 2: it failed.
     */
    public abstract void onFinished(int status, BlueMessage message);
}
