package app.encoded;

import app.config2.DeflatedData;

/**
 * Carries no key: a grid of zero cells, which decodes to an empty key.
 */
public class EncodedTextSecond extends DeflatedData {
    public EncodedTextSecond() {
        encodedData = "eJxjYEAFAAAQAAE=";
    }
}
