package com.cytaza.util;

import com.cytaza.exception.WrappedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads byte by byte until end of stream; an IOException is thrown wrapped, so a cut-off body
     * is never returned as whole.
     */
    public static String readStream(InputStream st) {
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        try {
            for (int i ; (i = st.read()) != -1;) {
                bytes.write(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new WrappedException(e);
        }
        // Decoded with the platform default charset.
        return bytes.toString();
    }
}
