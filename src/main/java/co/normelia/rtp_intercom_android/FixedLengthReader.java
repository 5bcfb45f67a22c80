package co.normelia.rtp_intercom_android;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads at most a fixed number of chars from the wrapped reader.
 */
public class FixedLengthReader extends Reader {

    Reader reader;
    long remainingChars;

    /**
     * maxChars is counted in chars, not bytes, as read and skip work on chars.
     */
    FixedLengthReader(Reader reader, long maxChars) {
        this.reader = reader;
        this.remainingChars = maxChars;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (remainingChars <= 0) {
            this.reader = null;
            remainingChars = 0;
            return -1;
        }
        // Caps the request so a read never passes the limit; for example 10 remaining and len 64
        // reads at most 10.
        if(len > remainingChars){
            len = (int)remainingChars;
        }
        int ct = reader.read(cbuf, off, len);
        if(ct < 0){
            reader = null;
            remainingChars = 0;
            return -1;
        }
        remainingChars-=ct;
        return ct;
    }

    @Override
    public void close() throws IOException {
        if(reader == null){
            return;
        }
        // Closing skips the unread remainder so the wrapped reader sits just past this section;
        // the wrapped reader is not closed.
        reader.skip(remainingChars);
        reader = null;
        remainingChars = 0;
    }
}
