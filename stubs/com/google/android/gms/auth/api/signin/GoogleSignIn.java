// Stand-in for Google Sign-In (play-services-auth, a sign-in service that is not usable here): the
// client's sign-in intent opens SignInStandInActivity, which answers with the account of a
// stand-in setting or a cancel; the last account signed in is the one it answered with.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return SignInStandInActivity.last(context);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
