package remoteconfig

import app.Constants

object RemoteConfigSettingsInit : (ta.e_2.b_2) -> Unit {
	/**
	 * Leaves the settings unchanged in every build type.
	 */
	override fun invoke(remoteConfigSettings: ta.e_2.b_2) {
		// no debug-only settings
		if (Constants.IS_DEBUG) {
		}
	}
}
