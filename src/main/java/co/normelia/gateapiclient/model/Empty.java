/*
 * Models a response body with no fields, the return type of gatesOptions.
 */
package co.normelia.gateapiclient.model;

@SuppressWarnings("unused")
public class Empty  {



}
