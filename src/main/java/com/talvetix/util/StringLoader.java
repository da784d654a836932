/*
 * Downloads the text behind a URL and returns it as one string, or null if building the URL,
 * opening it or reading it throws. Once the reader has been opened, it is closed whether or not
 * reading succeeded.
 */
package com.talvetix.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class StringLoader {
    private static final String TAG = StringLoader.class.getSimpleName();

    public static String loadString(String urlString) {
        StringBuilder returnString = new StringBuilder();

        // Process URL data
        BufferedReader reader = null;

        try {
            URL url = new URL(urlString);
            InputStream stream = url.openStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            String tempString;
            // readLine strips line terminators and nothing puts them back, so a body of "a\nb" is
            // returned as "ab".
            while ((tempString = reader.readLine()) != null) {
                returnString.append(tempString);
            }
        } catch (Exception exception) {
            Log.e(TAG, "Exception while loading data from " + urlString, exception);
            // Null marks failure, so callers can tell a failed load from an empty body, which
            // returns an empty string.
            returnString = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception) {
                    Log.e(TAG, "IOException closing reader.", exception);
                }
            }
        }

        return returnString == null ? null : returnString.toString();
    }
}
