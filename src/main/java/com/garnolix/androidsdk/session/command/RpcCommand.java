package com.garnolix.androidsdk.session.command;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class RpcCommand extends Command {
    private final Sender sender;
    private final Map<String, Set<RpcHandler>> handlers = new HashMap<>();
    private final Map<String, GarnoLixCallback<List<Object>>> pendingCallbacks = new HashMap<>();

    public RpcCommand(Sender sender) {
        this.sender = sender;
    }

    @Override
    public int getId() {
        return 2;
    }

    public void register(String method, RpcHandler handler) {
        if (!handlers.containsKey(method)) {
            handlers.put(method, new HashSet<RpcHandler>());
        }
        handlers.get(method).add(handler);
    }

    public void call(String method, List<Object> params) {
        try {
            JSONArray arr = new JSONArray();
            arr.put(0, method);
            int i = 0;
            for (Object p : params) {
                arr.put(i + 1, p);
                i++;
            }

            send(arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void callWithCallback(String method, List<Object> params, GarnoLixCallback<List<Object>> callback) {
        try {
            JSONArray arr = new JSONArray();
            arr.put(0, method);
            int i = 0;
            for (Object p : params) {
                arr.put(i + 1, p);
                i++;
            }
            String cbId = UUID.randomUUID().toString();
            arr.put("cb" + ":::" + cbId);
            pendingCallbacks.put(cbId, callback);
            send(arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(JSONArray arr) {
        try {
            String data = arr instanceof JSONArray ? JSONArrayInstrumentation.toString(arr) : arr.toString();
            byte[] command = data.getBytes("utf8");
            sender.write(this, command);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void receive(byte[] payload) {
        try {
            String s = new String(payload, "utf8");
            JSONArray message = new JSONArray(s);
            final String method = message.getString(0);
            String maybe = message.optString(message.length() - 1, null);
            final String callbackName = maybe;
            List<Object> params = new ArrayList<>();
            for (int i = 1; i < message.length(); i++) {
                if (message.isNull(i)) {
                    params.add(null);
                } else {
                    params.add(message.get(i));
                }
            }
            Logger.error("GarnoLix:RPC", "First arg: " + method);
            if (method.indexOf("cb:::") == 0) {
                String cbId = method.substring(5);
                if (pendingCallbacks.containsKey(cbId)) {
                    pendingCallbacks.get(cbId).onResponse(params);
                    pendingCallbacks.remove(cbId);
                }
            } else if (callbackName != null && callbackName.indexOf("cb:::") == 0) {
                // Call that expects a reply
                // remove last arg
                params.remove(params.size() - 1);
                if (handlers.containsKey(method)) {
                    for (RpcHandler handler : handlers.get(method)) {
                        handler.handle(params, new GarnoLixCallback<List<Object>>() {
                            @Override
                            public void onResponse(List<Object> object) {
                                replyWith(object);
                            }

                            public void replyWith(List<Object> result) {
                                call(callbackName, result);
                            }
                        });
                    }
                }
            } else if (handlers.containsKey(method)) {
                // Call without a reply
                for (RpcHandler handler : handlers.get(method)) {
                    handler.handle(params, null);
                }
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public interface RpcHandler {
        void handle(List<Object> params, GarnoLixCallback<List<Object>> callback);
    }
}
