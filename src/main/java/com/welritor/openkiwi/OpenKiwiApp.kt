package com.welritor.openkiwi

import android.app.Application
import com.welritor.openkiwi.di.AppContainer

/** The application: holds the [AppContainer] that every screen takes its services from. */
class OpenKiwiApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        container = AppContainer(this)
    }

    companion object {
        private lateinit var instance: OpenKiwiApp

        fun getInstance(): OpenKiwiApp = instance
    }
}
