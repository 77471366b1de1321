// Stand-in for the host's exception for a platform a module does not run on.
package com.tektools.utils;

public class UnsupportedPlatformException extends Exception {

    public UnsupportedPlatformException() {
        super("platform not supported (os.name=" + System.getProperty("os.name") + ", os.arch=" + System.getProperty("os.arch") + ")");
    }
}
