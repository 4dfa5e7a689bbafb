/*
 * Stand-in for vivo push's callback (vendor push, needs a vivo phone and vivo's server).
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
