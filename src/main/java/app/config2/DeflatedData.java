/*
 * Base64-decodes encodedData and inflates it with java.util.zip.Inflater into raw bytes.
 * Subclasses or callers supply the encoded text through the public field.
 */
package app.config2;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public abstract class DeflatedData {
    public String encodedData;

    /**
     * Output is gathered in 100-byte chunks into a growing stream. Corrupt compressed data returns
     * an empty array instead of throwing.
     */
    public byte[] inflate() {
        Inflater decompresser = new Inflater();
        byte[] decodedData = Base64.decode(encodedData, Base64.DEFAULT);
        decompresser.setInput(decodedData, 0, decodedData.length);

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        boolean shouldContinue = true;

        while (shouldContinue) {
            byte[] buffer = new byte[100];
            int length = 0;

            try {
                length = decompresser.inflate(buffer);
            }
            catch (DataFormatException e) {
                return new byte[0];
            }

            byteOutputStream.write(buffer, 0, length);

            // Inflate returns zero once the stream is finished or the input is used up, which ends
            // the loop.
            if (length <= 0) {
                shouldContinue = false;
            }
        }

        decompresser.end();

        byte[] output = byteOutputStream.toByteArray();

        try {
            byteOutputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return output;
    }
}
