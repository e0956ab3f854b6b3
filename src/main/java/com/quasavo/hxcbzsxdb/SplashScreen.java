/*
 * Supplies XDBMainViewController as the main class that the inherited splash activity asks for.
 */
package com.quasavo.hxcbzsxdb;

import com.quasavo.splashscreen.SplashActivity;

public class SplashScreen extends SplashActivity {

    @Override
    protected Class<?> getMainClass() {
        return XDBMainViewController.class;
    }
}
