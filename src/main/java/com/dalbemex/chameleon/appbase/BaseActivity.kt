package com.dalbemex.chameleon.appbase

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's screens: an AppCompatActivity. */
open class BaseActivity : AppCompatActivity()
