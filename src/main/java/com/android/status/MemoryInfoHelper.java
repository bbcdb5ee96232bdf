/*
 * Answers total and available memory by scanning /proc/meminfo for the line that starts with a
 * given label, through one lazily created shared instance.
 */
package com.android.status;

import com.android.security.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads /proc/meminfo afresh on every call; values are in kB, and 0 when the line can't be read.
 */
public class MemoryInfoHelper {

    private static MemoryInfoHelper instance;

    public static MemoryInfoHelper getInstance() {
        if (instance == null) {
            instance = new MemoryInfoHelper();
        }
        return instance;
    }

    public long getTotalMemory() {
        return readField("MemTotal:");
    }

    public long getAvailableMemory() {
        return readField("MemAvailable:");
    }

    /**
     * A line looks like "MemTotal:       16331460 kB".
     */
    private long readField(String name) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.startsWith(name)) {
                        // Cuts off the label, then "kB", then the spaces, so "MemAvailable:
                        // 8123456 kB" parses as 8123456.
                        return Long.parseLong(line.substring(name.length()).replace("kB", "").trim());
                    }
                }
            } finally {
                // Closes the file on every way out of the loop, including the early return of a
                // found value.
                reader.close();
            }
        } catch (IOException e) {
            Logger.error("read /proc/meminfo fail");
        }
        // Also returned when no line starts with the label.
        return 0;
    }
}
