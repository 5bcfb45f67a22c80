package co.normelia.gateapiclient.model;

/**
 * The "actionable" section of GateState. Missing from the first commit; GateState uses it only as a
 * type, so it has no fields and any actionable content in the JSON is ignored.
 */
public class GateStateActionable  {
}
