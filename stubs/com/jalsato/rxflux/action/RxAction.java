/*
 * Stand-in for RxFlux's action (outside code that is not served): a type and its key/value data.
 */
package com.jalsato.rxflux.action;

import java.util.HashMap;
import java.util.Map;

public class RxAction {
    private final String type;
    private final Map<String, Object> data;

    RxAction(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) data.get(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RxAction && type.equals(((RxAction) o).type) && data.equals(((RxAction) o).data);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + data.hashCode();
    }

    static RxAction of(String type, Object... keyValues) {
        if (keyValues.length % 2 != 0) throw new IllegalArgumentException("Data must be key/value pairs");
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put((String) keyValues[i], keyValues[i + 1]);
        return new RxAction(type, data);
    }
}
