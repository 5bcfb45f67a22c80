/*
 * Stand-in for the app's REST API server (outside code that can't be had): one gate and its state
 * as the stand-in ApiServer keeps it, served as the app's Gate JSON.
 */
package co.normelia.standin;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A gate. Change it through ApiServer.updateGate, which publishes the new state. "reported" is what
 * the gate device last told the cloud, "desired" what the app asked for.
 */
public final class Gate {
    public final int id;
    public final String uuid;
    public int ownerId;
    public String displayName, zipcode, pusherChannel;
    /** The GateAddress object, snake_case keys (address, full, sub_premise, location, timezone_id...). */
    public JsonObject address = new JsonObject();
    public boolean provisioned = true, installed = true;
    public final Map<String, String> provisioningData = new LinkedHashMap<>();

    public boolean desiredLocked = true, desiredStreaming;
    /** Null: the device has not reported a lock state yet. */
    public Boolean reportedLocked = true;
    public boolean reportedStreaming, batteryLow;
    /** 0..4 (empty..full), null when not reported. */
    public Integer batteryStatus = 4;
    /** RTSP endpoints of the gate device without the scheme, e.g. "127.0.0.1:8554/video". */
    public String consumerEndpoint, consumerAudioEndpoint;
    /** An explicit actionable banner; while actionText is null the server computes one. */
    public String actionContext, actionCustom, actionIcon, actionText;

    public String motionSensitivity = "medium", supportEnabledAt;
    public boolean leftHingedExterior, motionReported;
    public int autoLockSeconds;
    public boolean storage = true, emergencyButton = true, accountRestricted;
    public String restrictedReason, conversionUrl;

    Gate(int id, String uuid) {
        this.id = id;
        this.uuid = uuid;
        this.pusherChannel = "gate-" + uuid;
    }
}
