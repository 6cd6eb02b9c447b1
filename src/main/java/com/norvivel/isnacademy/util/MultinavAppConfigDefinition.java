/*
 * Fixed configuration for one app. After super(context), the constructor assigns the identity
 * strings, the domain and the splash colours and attaches encoded config and rules objects,
 * replacing whatever the base constructor stored in those fields.
 */
package com.norvivel.isnacademy.util;

import android.content.Context;
import android.graphics.Color;

import app.config2.AppConfig;
import app.encoded.EncodedTextFirst;
import app.encoded.EncodedTextSecond;

public class MultinavAppConfigDefinition extends AppConfig {
    public MultinavAppConfigDefinition(Context context) {
        super(context);

        appCode = "";

        appId = "Example Learning";
        appName = "examplelearning";

        domain = "examplelearning";

        // Colours are opaque ARGB ints built with Color.argb.
        splashTextColor = Color.argb(255, 85, 85, 85);

        splashBackgroundColor = Color.argb(255, 255, 255, 255);
        screenMode = Color.argb(255, 22, 175, 81);

        compressedConfig = new EncodedTextFirst();
        compressedRules = new EncodedTextSecond();
    }
}
