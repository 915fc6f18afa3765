// Stand-in for the BluePay SDK (a billing service): the answer to Client.init.
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String result, String msg);
}
