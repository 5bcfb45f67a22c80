/*
 * Stand-in for the StickyHeaders library (outside code that is not served): the marker that the
 * app's header rows implement (models.StoryHeaderItem, models.AboutHeaderItem and the inner
 * StoryHeaderItem of adapters/StoryAdapter.kt). StickyLayoutManager pins the rows whose data item
 * implements it.
 */
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
