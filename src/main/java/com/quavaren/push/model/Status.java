package com.quavaren.push.model;

/**
 * The state of the last topic refresh.
 */
public enum Status {
    NONE,
    LOADING,
    ERROR
}
