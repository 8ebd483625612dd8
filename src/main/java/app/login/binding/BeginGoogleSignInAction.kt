/*
 * Starts Google sign-in for account binding, showing the progress UI first on every call. If a
 * previously signed-in Google account is cached, it goes straight to handleSignInAccount.
 * Otherwise it launches the sign-in UI, asking for an ID token and the email address.
 */
package app.login.binding

import co.zalderia.app.R
import co.zalderia.app.login.BindAccountActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import analytics.Analytics
import logholder.LogHolder
import logsink.LogSink

class BeginGoogleSignInAction(
    private val activity: BindAccountActivity
) : Function0<Unit> {

    override fun invoke() {

        activity.showProgressUI(R.string.bind_account_hint_apply_googleid)

        val signInAccount = GoogleSignIn.getLastSignedInAccount(activity)
        if (null != signInAccount) {
            (LogHolder.instance.p as LogSink).w(
                activity.logger.tag,
                "beginGoogleSignIn() getLastSignedInAccount successful"
            )
            activity.handleSignInAccount(signInAccount)
        } else {
            val signInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            signInOptionsBuilder.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            signInOptionsBuilder.requestEmail()
            val signInClient: GoogleSignInClient = GoogleSignIn.getClient(activity, signInOptionsBuilder.build())
            // The chosen account comes back through the activity's onActivityResult under request
            // code 10120, which must match the code the activity checks.
            activity.startActivityForResult(
                signInClient.signInIntent,
                10120
            )
            // The state is set only on this branch, marking that a sign-in result is pending; the
            // cached-account branch never sets it.
            activity.state = BindAccountActivity.State.GOOGE_ID_APPLYING
            (LogHolder.instance.p as LogSink).w(activity.logger.tag, "beginGoogleSignIn() startActivityForResult.")
            Analytics.track("bind", "start_google")
        }
    }
}
