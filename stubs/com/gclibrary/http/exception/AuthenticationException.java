// Replaces the outside library gclibrary: AuthenticationException, posted on RxBus when the server answers 401.
package com.gclibrary.http.exception;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
