package app.encoded;

import app.config2.DeflatedData;

/**
 * Carries no key: a grid of zero cells, which decodes to an empty key.
 */
public class EncodedTextFirst extends DeflatedData {
    public EncodedTextFirst() {
        encodedData = "eJxjYEAFAAAQAAE=";
    }
}
