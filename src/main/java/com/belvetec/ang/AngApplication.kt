package com.belvetec.ang

import android.app.Application
import android.content.Context

/**
 * Base Application of the V2Ray client part: keeps the running Application where code without a
 * Context can reach it, under the names its callers use (application, context, getAppContext()).
 */
open class AngApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        application = this
    }

    companion object {
        /** Set in attachBaseContext, before anything of the app runs; a static field for Java. */
        lateinit var application: Application

        val context: Context
            get() = application

        @JvmStatic
        fun getAppContext(): Context = application
    }
}
