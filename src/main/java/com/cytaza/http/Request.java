/*
 * Collects an HTTP request's method, URL, form fields, headers, files and timeout, then turns them
 * into wire form in one of two ways: buildUrl appends the encoded fields as a query for GET, and
 * writeTo streams fields and files as a multipart body with a fixed boundary. A new request starts
 * as GET with empty collections and no timeout. The getters hand out the live maps and deque, so
 * callers that change them change the request.
 */
package com.cytaza.http;

import com.cytaza.exception.WrappedException;
import com.cytaza.util.QueryStrings;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.HashMap;

public class Request {

    public enum HttpMethod {
        GET, POST, PUT
    }

    private static int defaultTimeout = 30 * 1000;
    /**
     * Fields and headers live in hash maps, so a repeated name replaces the earlier value and
     * write order follows hash order, not call order; files live in a deque and are written in the
     * order added, duplicates included.
     */
    private HashMap<String, String> params;
    private HashMap<String, String> headers;
    private ArrayDeque<FilePart> files;
    private String url = "";
    private HttpMethod method;
    private int timeout = -1;

    public Request() {
        this("");
    }

    public Request(String url) {
        this.url = url;
        method = HttpMethod.GET;
        params = new HashMap<String, String>();
        files = new ArrayDeque<FilePart>();
        headers = new HashMap<String, String>();
    }

    public void setTimeout(int millis) {
        this.timeout = millis;
    }

    /**
     *
     * @return the socket timeout, or -1 if none was set
     */
    public int getTimeout() {
        return timeout;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addFile(FilePart file) {
        files.add(file);
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public ArrayDeque<FilePart> getFiles() {
        return files;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    private static void writeParams(DataOutputStream ds, HashMap<String, String> params) throws IOException {
        for (String key : params.keySet()) {
            String value = params.get(key);
            // Each field becomes a part: boundary line, disposition with the field name, a blank
            // line ending the part headers, then the value URL-encoded, so "a b" is sent as "a+b".
            ds.writeBytes("----------httppost123" + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
            ds.writeBytes("\r\n");// data head end
            ds.writeBytes(encodeUtf8(value) + "\r\n");
        }
    }

    private static void writeFiles(DataOutputStream ds, ArrayDeque<FilePart> files) throws IOException {
        for (FilePart file : files) {
            String name = file.getName();
            // Only the last path segment is sent as filename, URL-encoded, so "/sdcard/my pic.jpg"
            // goes out as "my+pic.jpg"; the content type line is written even when the type is
            // empty.
            File fileName = new File(file.getPath());
            ds.writeBytes("----------httppost123" + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + "; filename=\""
                    + encodeUtf8(fileName.getName()) + "\"\r\n");
            ds.writeBytes("Content-Type: " + file.getContentType() + "\r\n");
            ds.writeBytes("\r\n");
            file.writeTo(ds);
            // Ends the file bytes before the next boundary line.
            ds.writeBytes("\r\n");
        }
    }

    private static void writeEnd(DataOutputStream ds) throws IOException {
        // The closing boundary carries the trailing "--" and must come after every part.
        ds.writeBytes("----------httppost123--" + "\r\n");
        ds.writeBytes("\r\n");
    }

    private static String encodeUtf8(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Only GET puts the query on the URL; each name and value is encoded, and the '=' and '&'
     * separators are kept.
     */
    public String buildUrl() {
        String u = url;
        if (method == HttpMethod.GET) {
            u = u + "?" + encodedParams();
        }
        return u;
    }

    public String encodedParams() {
        // Encodes keys and values into a new map, leaving the stored params untouched; buildQuery
        // instead builds from the raw values.
        HashMap<String, String> encoded = new HashMap<String, String>();
        for (String key : params.keySet()) {
            encoded.put(urlEncode(key), urlEncode(params.get(key)));
        }
        return QueryStrings.build(encoded);
    }

    /**
     * Parts are written in order: fields, then files, then the closing boundary; any exception
     * ends writing and is thrown wrapped, so a partly written body is never sent as complete.
     */
    public void writeTo(OutputStream os) {
        DataOutputStream ds = new DataOutputStream(os);
        try {
            writeParams(ds, getParams());
            writeFiles(ds, getFiles());
            writeEnd(ds);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public String buildQuery() {
        return QueryStrings.build(getParams());
    }

    public  String urlEncode(String value) {
        try {
            // If the charset were rejected the input would come back unencoded, but every Java
            // platform must support UTF-8.
            value = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }
}
