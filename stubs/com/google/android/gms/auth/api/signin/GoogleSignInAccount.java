// Stand-in for Google Sign-In's account (play-services-auth, a sign-in service that is not usable
// here): the signed-in user's e-mail, name, id and ID token, carried in an Intent.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the e-mail, name, id and ID token exist here; the Play Services account also has a photo
 * URL, given and family names, a server auth code and granted scopes.
 */
public class GoogleSignInAccount implements Parcelable {
    private final String email;
    private final String displayName;
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String email, String displayName, String id, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.id = id;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(email);
        out.writeString(displayName);
        out.writeString(id);
        out.writeString(idToken);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
