package co.normelia.android.models;

import co.normelia.android.xmlHelper.XmlHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Wi-Fi network seen by the gate device, read from one <ap> element of its ap_list.
 * Serializable so it can be passed as an Intent extra.
 */
public class WifiNetwork implements Serializable {

    private String ssid;

    /**
     * The security type as the device reports it, for example "wpa2-personal" or "none".
     */
    private String security;

    /**
     * Reads the <ap> element the parser is positioned on, up to and including its end tag.
     * Children other than <ssid> and <security> are skipped whole.
     */
    public WifiNetwork(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "ap");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals("ssid")) {
                ssid = parser.nextText();
            } else if (name.equals("security")) {
                security = parser.nextText();
            } else {
                XmlHelper.skip(parser);
            }
        }
    }

    public String getSsid() {
        return ssid;
    }

    public String getSecurity() {
        return security;
    }

    /**
     * Value equality, so the list diff treats networks re-read on each poll as unchanged.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WifiNetwork that = (WifiNetwork) o;
        return Objects.equals(ssid, that.ssid) && Objects.equals(security, that.security);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ssid, security);
    }
}
