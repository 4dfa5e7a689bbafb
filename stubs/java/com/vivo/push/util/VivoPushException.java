/*
 * Stand-in for vivo push's exception (vendor push, needs a vivo phone and vivo's server).
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
