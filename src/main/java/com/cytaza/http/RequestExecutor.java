package com.cytaza.http;

import com.cytaza.exception.WrappedException;
import com.cytaza.rest.Body;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one Request over HttpURLConnection; the response is read later through the returned body.
 */
public class RequestExecutor {

    /**
     * Request.writeTo starts each delimiter line with "--" and this boundary.
     */
    private static final String BOUNDARY = "--------httppost123";

    /**
     * POST and PUT send the multipart body Request.writeTo writes; a failure to connect or write is
     * thrown wrapped.
     */
    public static Body execute(Request request) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(request.buildUrl()).openConnection();
            con.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getTimeout() != -1) {
                con.setConnectTimeout(request.getTimeout());
                con.setReadTimeout(request.getTimeout());
            }
            if (request.getMethod() != Request.HttpMethod.GET) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                OutputStream os = con.getOutputStream();
                request.writeTo(os);
                os.close();
            }
            return new ConnectionBody(con);
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }
}
