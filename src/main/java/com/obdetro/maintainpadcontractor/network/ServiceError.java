package com.obdetro.maintainpadcontractor.network;

/**
 * A failed request: the HTTP status code (0 when the server could not be reached, -1 when a 200
 * reply could not be read) and the server's message.
 */
public class ServiceError {
    private final int code;
    private final String message;

    public ServiceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
