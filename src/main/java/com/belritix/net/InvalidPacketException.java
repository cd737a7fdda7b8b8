/*
 * Checked exception that keeps its message in its own field and returns it from getMessage,
 * instead of passing it to Exception.
 */
package com.belritix.net;

class InvalidPacketException extends Exception {

    private static final long serialVersionUID = 1L;
    private String message;

    public InvalidPacketException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
