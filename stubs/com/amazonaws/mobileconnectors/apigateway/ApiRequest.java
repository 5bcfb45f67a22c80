/*
 * Stand-in for ApiRequest of the AWS API Gateway client SDK (com.amazonaws:aws-android-sdk-
 * apigateway-core, not served): only the type, for gateapiclient/GateAPIClient.execute.
 */
package com.amazonaws.mobileconnectors.apigateway;

public class ApiRequest {
}
