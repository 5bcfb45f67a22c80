/*
 * Stand-in for the garnolix SDK's fork of dnsjava, TextParseException (renamed org.b.a.be): a name
 * that does not parse.
 */
package org.b.a;

import java.io.IOException;

public class be extends IOException {
    public be(String message) {
        super(message);
    }
}
