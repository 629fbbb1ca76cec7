/*
 * Writes tagged log entries to logcat and, while logging is enabled, also appends them to a text
 * file. Entries come in through log and logError, which both go through write. logSessionStart
 * adds a dated marker line, and truncateLog empties the file once it grows past about a megabyte.
 * setEnabled and setLogFile change the static state that every call reads.
 */
package app.background;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tailors the logging based on whether the log should be outputted to
 * external files
 */
public final class Logger {
    /**
     * Stamps each entry with the time of day in the device locale; the dated session marker uses
     * English month names from the format below.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * False until setEnabled is called, so by default nothing reaches the file.
     */
    public static boolean enabled;
    /**
     * A bare relative name until setLogFile points it at a real location.
     */
    public static File logFile = new File("log.txt");


    public static void log(String aspect, String message) {
        Intrinsics.checkNotNull(aspect, "tag");
        Intrinsics.checkNotNull(message, "msg");
        write(aspect, message, "LOG");
    }

    /**
     * Unlike log, aspect is not checked for null here.
     */
    public static void logError(String aspect, String message) {
        Intrinsics.checkNotNull(message, "msg");
        write(aspect, message, "ERROR");
    }

    public static void write(String aspect, String message, String category) {
        // When enabled, the entry is timestamped and cut to 300 characters for both logcat and
        // file. When disabled, it goes to logcat only, with no timestamp and
        // no truncation.
        if (enabled) {
            // For example, a 320-character entry is cut to its first 300 characters in both
            // outputs, while a 120-character entry goes out whole.
            String entry = (timeFormat.format(new Date())
                    + " - [" + category + "] (" + aspect + ") " + message);
            Log.i("TP_LOG", entry.substring(0, Math.min(300, entry.length())));

            try {
                // The writer is opened in append mode and closed after each entry, so no file
                // handle stays open between calls.
                BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
                writer.append(entry.substring(0, Math.min(300, entry.length())));
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("TP_LOG", "[" + category + "] (" + aspect + ") " + message);
        }
    }

    /**
     * Logs the current date and time
     */
    public static void logSessionStart() {
        // When logging is disabled the marker is dropped entirely, not even sent to logcat.
        if (enabled) {
            String entry = (timeFormat.format(new Date())
                    + " - [Log] (Info) " + dateFormat.format(new Date()));
            Log.i("TP_LOG", entry);
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
                writer.append(entry);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void truncateLog() {
        if (logFile.exists()) {
            // Integer division means the file is emptied only from 1,049,600 bytes upward; at
            // 1,049,599 bytes the quotient is 1024 and nothing happens.
            if (logFile.length() / 1024 > 1024) {
                try {
                    // Opening a PrintWriter on the path truncates the file to zero length before
                    // it is closed.
                    new PrintWriter(logFile.getAbsolutePath()).close();
                    // This note lands in the freshly emptied file only while logging is enabled.
                    write("Log Grooming", "Emptied log", "LOG");
                } catch (Exception e) {
                    Log.e("TP_LOG", "Failed to truncate the log");
                }
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
        String message = !enabled ? "Logging is turned off" : "Logging is turned on";
        Log.i("TP_LOG", message);
    }

    public static void setLogFile(File file) {
        try {
            // Missing parent folders and the file itself are created first, and logFile changes
            // only if none of that throws.
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }

            logFile = file;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    // Rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
