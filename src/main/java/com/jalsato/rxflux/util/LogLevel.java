/*
 * Three logging detail levels: FULL, SIMPLIFY and NONE.
 */
package com.jalsato.rxflux.util;

public enum LogLevel {
    FULL,
    SIMPLIFY,
    NONE
}
