// Stand-in for Firebase Remote Config's FirebaseRemoteConfigFetchThrottledException (Firebase can't
// be had here): a fetch refused because fetches came too often.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigFetchThrottledException extends Exception {
}
