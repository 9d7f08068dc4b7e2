/*
 * Stand-in for the host engine's utilities: only the stream opener that the modules call.
 */
package com.uzmap.pkg.uzkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UZUtility {
    /** Opens an http(s) URL, or else a local file path. */
    public static InputStream guessInputStream(String path) throws IOException {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return new URL(path).openStream();
        }
        return new FileInputStream(path);
    }
}
