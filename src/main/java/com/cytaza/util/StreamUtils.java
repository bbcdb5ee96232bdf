package com.cytaza.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads byte by byte until end of stream; on an IOException the bytes read so far are still
     * returned.
     */
    public static String readStream(InputStream st) {
        ByteArrayOutputStream bis=new ByteArrayOutputStream();
        try {
            for (int i ; (i = st.read()) != -1;) {
                bis.write(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoded with the platform default charset.
        return bis.toString();
    }
}
