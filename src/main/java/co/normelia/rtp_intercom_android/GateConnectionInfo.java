/*
 * Declares the lifecycle and address queries shared by GateConnection and GateConnectionRaw,
 * letting callers use either interchangeably.
 */
package co.normelia.rtp_intercom_android;

public interface GateConnectionInfo {

    public void open();

    public void close();

    public long getRawNativeRef();

    public TaskQueueRef getReadTaskQueueRef();

    public String getRemoteAddress();

    public String getLocalAddress();

    public int getRemotePort();

    public int getLocalPort();
}
