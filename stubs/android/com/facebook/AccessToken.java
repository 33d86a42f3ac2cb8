/*
 * Stand-in for the Facebook SDK's AccessToken (Facebook sign-in is not rebuilt): the signed-in
 * user's token as the login result handed it back.
 */
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
