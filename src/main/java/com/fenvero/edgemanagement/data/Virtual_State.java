package com.fenvero.edgemanagement.data;

/**
 * State of the VirtualHere client; callbacks carry it as its ordinal.
 */
public class Virtual_State {
    public enum STATE {
        UNKNOWN, STOPPED, STARTED, ERROR
    }
}
