/*
 * Declares no fields, so Gson reads a story_v2 object into an empty instance.
 */
package co.normelia.gateapiclient.model;

public class GateStateStory  {
}
