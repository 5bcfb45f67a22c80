package com.c77.androidstreamingclient.lib;

public final class R {

    private R() {
    }
}
