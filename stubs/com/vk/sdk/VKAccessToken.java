// Stand-in for the VK SDK (a sign-in service): the access token of a signed-in user.
package com.vk.sdk;

public class VKAccessToken {
    private static VKAccessToken current;

    public final String accessToken;
    public final String userId;
    private final long expires;

    public VKAccessToken(String accessToken, String userId, long expires) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expires = expires;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    static void setCurrentToken(VKAccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
