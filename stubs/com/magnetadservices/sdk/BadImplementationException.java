// Stand-in for the Magnet ad network SDK (not rebuilt here): thrown by a view binder built wrong.
package com.magnetadservices.sdk;

public class BadImplementationException extends Exception {
    public BadImplementationException(String message) {
        super(message);
    }
}
