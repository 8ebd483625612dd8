// Stand-in for Firebase Installations' InstallationTokenResult (Firebase can't be had here): the
// auth token of this installation.
package com.google.firebase.installations;

public class InstallationTokenResult {
    private final String token;

    public InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
