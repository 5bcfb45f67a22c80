/*
 * Stand-in for the Places SDK for Android (not served): how the autocomplete screen shows.
 */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
