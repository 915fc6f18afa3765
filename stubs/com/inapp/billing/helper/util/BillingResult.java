// Stand-in for the in-app billing helper (a billing service): the outcome of a billing call.
package com.inapp.billing.helper.util;

public class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + response + ")";
    }
}
