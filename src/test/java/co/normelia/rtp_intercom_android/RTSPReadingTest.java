package co.normelia.rtp_intercom_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * How RTSPClient reads the server's answers: the stream that its connection feeds, and the
 * parser that reads header lines from it.
 */
public class RTSPReadingTest {

    @Test
    public void theEndOfTheStreamAndAQueuedErrorReachTheReader() throws Exception {
        GateByteBufferInputStream ended = new GateByteBufferInputStream();
        ended.signalEndOfStream();
        assertEquals(-1, ended.read());

        GateByteBufferInputStream failed = new GateByteBufferInputStream();
        IOException error = new IOException("connection reset");
        failed.queueError(null, error);
        try {
            failed.read(new byte[4], 0, 4);
            fail("the queued error was not thrown");
        } catch (IOException e) {
            assertSame(error, e.getCause());
        }
    }

    @Test
    public void aLineThatOnlyStartsLikeTheEndOfTheHeadersIsLeftUnread() throws Exception {
        Parser parser = new Parser(new ByteArrayInputStream("\rX: 1\r\n".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(parser.match("\r\n"));
        parser.expect('\r');
        parser.expect('X');
    }
}
