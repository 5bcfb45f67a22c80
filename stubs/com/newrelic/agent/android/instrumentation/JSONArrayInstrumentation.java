/*
 * Stand-in for the New Relic agent (outside code that is not served): the JSONArray serialising
 * call of com.garnolix.androidsdk.session.command.RpcCommand. No monitoring: it is arr.toString().
 */
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;

public final class JSONArrayInstrumentation {
    private JSONArrayInstrumentation() {
    }

    public static String toString(JSONArray array) {
        return array.toString();
    }
}
