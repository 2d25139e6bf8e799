package com.belnetix.turboscan;

import android.app.Application;

/**
 * The app's Application, reached by the cloud clients through {@link #getInstance()}.
 */
public class ApplicationController extends Application {
    private static ApplicationController instance;

    public static ApplicationController getInstance() {
        return ApplicationController.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationController.instance = this;
    }
}
