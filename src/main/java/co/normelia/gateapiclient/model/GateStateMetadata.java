package co.normelia.gateapiclient.model;

/**
 * The "metadata" section of GateState. Missing from the first commit; GateState uses it only as a
 * type, so it has no fields and any metadata content in the JSON is ignored.
 */
public class GateStateMetadata  {
}
