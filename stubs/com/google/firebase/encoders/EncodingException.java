// Stand-in for Firebase encoders' EncodingException (Firebase can't be had here): a value that
// can't be encoded.
package com.google.firebase.encoders;

public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
