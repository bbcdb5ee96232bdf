package com.cytaza.http;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart {
    private String contentType;
    private String name;
    private String path;
    private Context context;

    public FilePart(Context context, String name, String path, String contentType) {
        this.context = context;
        this.name = name;
        this.path =path;
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * A null path writes nothing and returns quietly, while a missing context throws before any
     * byte is written, even for plain file paths.
     */
    void writeTo(OutputStream ds) throws IOException {
        if (path == null) {
            return;
        }
        if (context == null) {
            throw new NullPointerException();
        }
        InputStream st = openStream();
        if (st == null) {
            throw new FileNotFoundException();
        }
        // Only the output buffer is flushed; the input stream opened here is closed, even when
        // a read or write fails.
        BufferedInputStream ins = new BufferedInputStream(st);
        BufferedOutputStream outs = new BufferedOutputStream(ds);
        int cnt = 0;
        // Copies in chunks of up to 1024 bytes; cnt is the count actually read, so the last,
        // shorter chunk is written without stale bytes from the previous one.
        byte[] data = new byte[1024];
        try {
            while ((cnt = ins.read(data)) != -1) {
                outs.write(data, 0, cnt);
            }
            outs.flush();
        } finally {
            ins.close();
        }
    }

    InputStream openStream() {
        InputStream stream = null;
        String lowername = path.toLowerCase();
        if (lowername.startsWith("file:///android_asset/")) {// Android asset
            String name = path.substring("file:///android_asset/".length());
            try {
                stream = context.getAssets().open(name);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (lowername.startsWith("file:///android_res/")) {
            // Android resources are not supported
        } else {
            try {
                stream = new FileInputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }
}
