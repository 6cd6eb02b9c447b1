/*
 * Entry activity that gives BaseConfigActivity the shared AppConfig instance as its settings and a
 * fixed start code; the rest of creation is left to the base class.
 */
package com.norvivel.isnacademy.ui;

import android.os.Bundle;

import app.config2.AppConfig;
import app.ui.BaseConfigActivity;

public class MainActivity extends BaseConfigActivity{

    /**
     * loads the settings object
     */
    @Override
    public void onInitState(Bundle savedInstanceState) {
        settings = AppConfig.getInstance(getApplicationContext());
    }

   /**
     * @return application start code
     */
    @Override
    public int getStartCode() {
        return 252;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
