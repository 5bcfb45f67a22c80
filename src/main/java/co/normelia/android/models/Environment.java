package co.normelia.android.models;

/**
 * One entry of the "environments" array in ApiConstants. No caller reads anything from an entry
 * yet, so no fields are mapped.
 */
public class Environment {
}
