/*
 * Applied to the remote config settings builder; it leaves the builder unchanged whether or not
 * IS_DEBUG is set.
 */
package remoteconfig

import app.Constants
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigSettingsInit : (FirebaseRemoteConfigSettings.Builder) -> Unit {
	override fun invoke(remoteConfigSettings: FirebaseRemoteConfigSettings.Builder) {
		// no debug-only settings
		if (Constants.IS_DEBUG) {
		}
	}
}
