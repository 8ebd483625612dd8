// Stand-in for Google Sign-In's sign-in screen (play-services-auth, a sign-in service that is not
// usable here): it answers at once with the account that the stand-in setting names
// (google_signin.properties, each key overridable with -Dstandin.google.<key>=), or with a cancel
// when that setting names no e-mail. The account signed in is remembered as the last one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

import java.util.Properties;

import standin.StandInSettings;

public class SignInStandInActivity extends Activity {
    /** Google Sign-In's status code of a sign-in that the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;
    private static final String[] KEYS = {"email", "displayName", "id", "idToken"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Properties setting = StandInSettings.load("google_signin.properties");
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = System.getProperty("standin.google." + KEYS[i], setting.getProperty(KEYS[i], ""));
        }
        Intent data = new Intent();
        if (values[0].isEmpty()) {
            setResult(RESULT_CANCELED, data.putExtra("googleSignInStatus", new Status(SIGN_IN_CANCELLED)));
        } else {
            SharedPreferences.Editor last = store(this).edit();
            for (int i = 0; i < KEYS.length; i++) {
                last.putString(KEYS[i], values[i]);
            }
            last.apply();
            setResult(RESULT_OK, data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                    .putExtra("googleSignInAccount", new GoogleSignInAccount(values[0], values[1], values[2], values[3])));
        }
        finish();
    }

    /** The account signed in last, or null. */
    static GoogleSignInAccount last(Context context) {
        SharedPreferences last = store(context);
        String email = last.getString(KEYS[0], null);
        return email == null ? null : new GoogleSignInAccount(email, last.getString(KEYS[1], null),
                last.getString(KEYS[2], null), last.getString(KEYS[3], null));
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("standin_google_signin", Context.MODE_PRIVATE);
    }
}
