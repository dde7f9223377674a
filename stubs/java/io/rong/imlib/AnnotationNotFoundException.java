// Stand-in for the IM kit (io.rong.*), which can't be had here.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
