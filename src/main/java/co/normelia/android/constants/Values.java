/*
 * Declares a public class with no members.
 */
package co.normelia.android.constants;

public class Values {
}
