package com.cytaza.http;

import android.util.Log;

import com.cytaza.exception.WrappedException;
import com.cytaza.rest.Body;
import com.cytaza.util.StreamUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ConnectionBody implements Body {

    private HttpURLConnection con;

    public ConnectionBody(HttpURLConnection con) {
        this.con = con;
    }


    /**
     * Reads the whole response as a string and always disconnects afterwards, so read can be used
     * only once. A response that can't be read, such as an error status, is thrown wrapped.
     */
    @Override
    public String read() {
        String res = null;
        try {
            res = StreamUtils.readStream(con.getInputStream());
        } catch (IOException e) {
            Log.e("AndroidReactive", e.getMessage(), e);
            throw new WrappedException(e);
        } finally {
            con.disconnect();
        }
        return res;
    }
}
