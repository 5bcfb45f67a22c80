/*
 * Stand-in for the @Operation annotation of the AWS API Gateway client SDK (com.amazonaws:aws-
 * android-sdk-apigateway-core, not served), as gateapiclient/GateAPIClient uses it.
 */
package com.amazonaws.mobileconnectors.apigateway.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Operation {
    String path();

    String method();
}
