/*
 * An empty class with no state or behaviour.
 */
package co.normelia.android.models

class RvProgressItem
