/*
 * Polls a gateway's traffic counters over UPnP SOAP. execute() looks through the SSDP task's
 * results for a device on the given host whose description names WANCommonInterfaceConfig. It
 * extracts that service's control URL with parseControlUrl() and resolves it against the device
 * location. After an optional initial delay it starts rounds: queueActions() loads four counter
 * actions, and performNextRequest() sends them one at a time, each response or error triggering
 * the next. Responses go to the result store with the action name and uptime. When no URL is
 * found, the task finishes as successful without any request; cancellation is checked before each
 * request.
 */
package com.garnolix.androidsdk.probes;

import android.content.Context;
import android.os.SystemClock;

import com.garnolix.androidsdk.client.RealtimeClient;
import com.garnolix.androidsdk.client.ScanConfig;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.SsdpSearch;
import com.garnolix.androidsdk.tasks.ReporterTask;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResolvedServicesCheckTask extends ReporterTask {
    /**
     * Set once by execute() and read by every request and its header builder; stays null if no
     * matching device is found.
     */
    private String controlUrl;
    /**
     * Rebuilt by each round and emptied from the end.
     */
    private ArrayList<String> pendingActions;
    private final ScanConfig config;
    private final SsdpQueryTask ssdpTask;
    private final RealtimeClient resultStore;
    private final com.a.a.o requestQueue;
    private int roundsStarted = 0;
    private final String host;

    public ResolvedServicesCheckTask(Context context, RealtimeClient resultStore, ScanConfig config, SsdpQueryTask ssdpTask, String host) {
        super(context, resultStore, "WANSOAPTask");
        requestQueue = com.a.a.a.m.a(context);
        this.config = config;
        this.resultStore = resultStore;
        this.ssdpTask = ssdpTask;
        this.host = host;
    }

    /**
     * Walks the description as pull-parser events, keeping a stack of open tag names so text is
     * tied to its enclosing element. Inside each service element it notes whether the serviceType
     * text contains WANCommonInterfaceConfig and keeps the controlURL text. At the closing service
     * tag it returns the URL if both were seen, otherwise it resets. A matching service with
     * controlURL "/ctl/CmnIfCfg" yields "/ctl/CmnIfCfg". Returns null if no service matches or
     * parsing fails.
     */
    private String parseControlUrl(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName() return local names, so prefixed tags still match
            // "service" and "controlURL".
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));

            int eventType = xpp.getEventType();
            java.util.Stack<String> stack = new java.util.Stack<String>();
            boolean insideService = false;
            boolean correctService = false;
            String controlUrl = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("service")) {
                            insideService = true;
                        }
                        stack.push(tagName);
                        break;
                    case XmlPullParser.END_TAG:
                        if (insideService && tagName.equalsIgnoreCase("service")) {
                            if (correctService && controlUrl != null) {
                                return controlUrl;
                            }

                            // Resetting here keeps a controlURL from one service from being paired
                            // with a later service's type.
                            controlUrl = null;
                            insideService = false;
                            correctService = false;
                        }
                        stack.pop();
                        break;
                    case XmlPullParser.TEXT:
                        if (stack.peek() != null && stack.peek().equalsIgnoreCase("serviceType")) {
                            if (insideService && xpp.getText().contains("WANCommonInterfaceConfig")) {
                                correctService = true;
                            }
                        } else if (stack.peek() != null && stack.peek().equalsIgnoreCase("controlURL")) {
                            controlUrl = xpp.getText().trim();
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a SOAP request with no arguments; an actionName of GetTotalBytesSent gives an empty
     * u:GetTotalBytesSent element in the serviceUrn namespace.
     */
    private String buildSoapEnvelope(String serviceUrn, String actionName) {
        return "<?xml version=\"1.0\"?>" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<s:Body>" +
                "<u:" + actionName + " xmlns:u=\"" + serviceUrn + "\">" +
                "</u:" + actionName + ">" +
                "</s:Body>" +
                "</s:Envelope>";
    }

    /**
     * Starts one round of four actions. roundsStarted counts rounds started, so the first round
     * always runs. With getWanSoapMaxQueries() of 3, exactly three rounds run before finish(true).
     */
    private void queueActions() {
        pendingActions = new ArrayList<>();
        pendingActions.add("GetTotalBytesSent");
        pendingActions.add("GetTotalBytesReceived");
        pendingActions.add("GetTotalPacketsSent");
        pendingActions.add("GetTotalPacketsReceived");
        roundsStarted++;
        performNextRequest();
    }

    private void performNextRequest() {
        if (isCancelled()) {
            finish(false);
            return;
        }

        Logger.info("WANSOAPTask", "performNextSOAPRequest");
        if (pendingActions.size() == 0) {
            if (roundsStarted < config.getWanSoapMaxQueries()) {
                // Each later round waits getWanSoapQueryDelayMillis() on a new Timer thread before
                // reloading the four actions.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        queueActions();
                    }
                }, config.getWanSoapQueryDelayMillis());
            } else {
                finish(true);
            }

            return;
        }

        // Removing from the end sends the actions in reverse order: GetTotalPacketsReceived,
        // GetTotalPacketsSent, GetTotalBytesReceived, then GetTotalBytesSent.
        final String action = pendingActions.remove(pendingActions.size() - 1);
        if (action.equalsIgnoreCase("GetTotalBytesSent")) {
            // The two bytes actions report the reporter's counts before the request and again on a
            // response, using getBufferedCount() for sent and getPendingCount() for received.
            getReporter().sendSocketBytesSent(getReporter().getBufferedCount(), SystemClock.uptimeMillis());
        } else if (action.equalsIgnoreCase("GetTotalBytesReceived")) {
            getReporter().sendSocketBytesReceived(getReporter().getPendingCount(), SystemClock.uptimeMillis());
        }
        final String envelope = buildSoapEnvelope("urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1", action);
        com.a.a.a.l request = new com.a.a.a.l(1, controlUrl,
            new com.a.a.p.b<String>() {
                @Override
                public void a(String response) {
                    Logger.info("WANSOAPTask", "onResponse");
                    // Each response body goes to the store unparsed, with the action name and the
                    // uptime at receipt.
                    resultStore.sendUpnpCommandResult(action, response, SystemClock.uptimeMillis());

                    if (action.equalsIgnoreCase("GetTotalBytesSent")) {
                        getReporter().sendSocketBytesSent(getReporter().getBufferedCount(), SystemClock.uptimeMillis());
                    } else if (action.equalsIgnoreCase("GetTotalBytesReceived")) {
                        getReporter().sendSocketBytesReceived(getReporter().getPendingCount(), SystemClock.uptimeMillis());
                    }
                    performNextRequest();
                }
            }, new com.a.a.p.a() {
            @Override
            public void a(com.a.a.u error) {
                // A failed action is not retried and nothing is stored for it; the round moves on
                // to the next action.
                performNextRequest();
            }
        }) {

            @Override
            public Map<String, String> h() {
                try {
                    URL url = new URL(controlUrl);
                } catch (MalformedURLException e) {
                }
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "text/xml; charset=\"utf-8\"");
                headers.put("User-Agent", "UPnP/1.1");
                headers.put("SOAPAction", "\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1#" + action + "\"");
                headers.put("Cache-Control", "no-cache");
                headers.put("Pragma", "no-cache");
                try {
                    headers.put("Content-Length", "" + envelope.getBytes("UTF-8").length);
                } catch (UnsupportedEncodingException e) {
                }
                return headers;
            }

            @Override
            public byte[] o() {
                try {
                    return envelope.getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    return "".getBytes();
                }
            }
        };
        request.a(new com.a.a.e(2000, 0, 1.0F));
        requestQueue.a(request);
    }

    @Override
    protected void execute() {
        // Only the first device that passes every check and yields a control URL is used; the
        // break below ends the search.
        for (SsdpSearch.SsdpDevice device : ssdpTask.getSsdpResults()) {
            URL url;
            try {
                url = new URL(device.location);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                continue;
            }

            if (!url.getHost().equalsIgnoreCase(host)) {
                continue;
            }

            // Devices whose description lacks the service name are skipped before any XML parsing.
            if (device.description == null || !device.description.contains("WANCommonInterfaceConfig")) {
                continue;
            }

            // A null result skips this device and moves on to the next one.
            String parsedUrl = parseControlUrl(device.description);
            if (parsedUrl != null) {
                // A location without an explicit port reports -1
                int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
                // The base URL always uses http and keeps only the location's host, port and path,
                // so a query on the location is dropped. For a location path of /desc/root.xml on
                // port 5000, a relative "ctl" resolves to /desc/ctl on port 5000.
                try {
                    // Absolute control URLs are kept; relative ones resolve against the location.
                    controlUrl = new URL(new URL("http", url.getHost(), port, url.getPath()), parsedUrl).toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
        }

        // Without a control URL the task ends as successful and no request is sent.
        if (controlUrl == null) {
            finish(true);
        } else if (config.getWanSoapTaskInitialDelayMillis() > 0) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    queueActions();
                }
            }, config.getWanSoapTaskInitialDelayMillis());
        } else {
            queueActions();
        }
    }
}
