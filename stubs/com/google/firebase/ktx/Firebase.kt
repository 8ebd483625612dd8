// Stand-in for Firebase's Kotlin entry point (firebase-common-ktx): the receiver of the services'
// extension properties, such as Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
