/*
 * Stand-in for the garnolix SDK's Lifecycle (a part of the SDK that is missing from its files):
 * what its pingers share, so a task can start them and stop them all.
 */
package com.garnolix.androidsdk.helpers;

public interface Lifecycle {
    void start();

    void stop();
}
