package co.normelia.gateapiclient;

import co.normelia.gateapiclient.model.Empty;
import co.normelia.gateapiclient.model.Gate;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * Requests go to this endpoint unless execute is given a request for another host.
 */
@Service(endpoint = "https://api-gateway.example/integration")
public interface GateAPIClient {

    /**
     * 
     * 
     * @param gateId  (required)
     * @param authorization  (required)
     * @return Gate
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(
        
            path = "/gates/{gate_id}",
            method = "GET"
    )
    Gate gatesGateIdGet(
            @com.amazonaws.mobileconnectors.apigateway.annotation.Parameter(
                     name = "gate_id", location = "path"
            )
             String gateId,            @com.amazonaws.mobileconnectors.apigateway.annotation.Parameter(
                     name = "Authorization", location = "header"
            )
             String authorization    );
    
    /**
     * 
     * 
     * @param authorization  (required)
     * @return Gate
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(
        
            path = "/gates",
            method = "GET"
    )
    Gate gatesGet(
            @com.amazonaws.mobileconnectors.apigateway.annotation.Parameter(
                     name = "Authorization", location = "header"
            )
             String authorization    );
    
    /**
     * 
     * 
     * @param authorization  (required)
     * @return Empty
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(
        
            path = "/gates",
            method = "OPTIONS"
    )
    Empty gatesOptions(
            @com.amazonaws.mobileconnectors.apigateway.annotation.Parameter(
                     name = "Authorization", location = "header"
            )
             String authorization    );
    
    /**
     * A generic invoke method that could be used to invoker other HTTP requests not
     * specified in the interface or to a different host.
     * @param request request details including http method, request path, query parameters.
     * @return {@link ApiResponse} object.
     */
    ApiResponse execute(ApiRequest request);
}
