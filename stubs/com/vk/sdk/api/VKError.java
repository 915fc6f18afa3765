// Stand-in for the VK SDK (a sign-in service): a failed sign-in.
package com.vk.sdk.api;

public class VKError {
    public final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
