/*
 * Stand-in for the StickyHeaders library (outside code that is not served): the interface that the
 * app's adapters implement (adapters/StoryAdapter.kt, AccessAdapter, AboutAdapter) so that
 * StickyLayoutManager can see which adapter positions hold a StickyHeader.
 */
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    /** The adapter's items in adapter order; item i is the one at adapter position i. */
    List<?> getAdapterData();
}
