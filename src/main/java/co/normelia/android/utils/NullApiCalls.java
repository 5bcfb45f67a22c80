/*
 * Retrofit endpoints for creating and updating tenants. A tenant is created by POST to a gate's
 * tenants.json and updated by PUT to tenants/{tenantId}. Each endpoint has two methods that differ
 * only in the body class, NullRequestTenant or RequestTenant. Callers pick the body by method, and
 * both replies map to Tenant.
 */
package co.normelia.android.utils;

import co.normelia.android.models.Tenant;
import co.normelia.android.pojos.NullRequestTenant;
import co.normelia.android.pojos.RequestTenant;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface NullApiCalls {

    @Headers({"Content-Type: application/json"})
    @POST("gates/{gateId}/tenants.json")
    Call<Tenant> postNullPinTenant(@Path("gateId") int gateId, @Header("Authorization") String auth, @Body NullRequestTenant nullRequestTenant);

    @Headers({"Content-Type: application/json"})
    @PUT("tenants/{tenantId}")
    Call<Tenant> putNullPinTenant(@Path("tenantId") int tenantId, @Header("Authorization") String auth, @Body NullRequestTenant nullRequestTenant);

    @Headers({"Content-Type: application/json"})
    @POST("gates/{gateId}/tenants.json")
    Call<Tenant> postTenant(@Path("gateId") int gateId, @Header("Authorization") String auth, @Body RequestTenant requestTenant);

    @Headers({"Content-Type: application/json"})
    @PUT("tenants/{tenantId}")
    Call<Tenant> putTenant(@Path("tenantId") int tenantId, @Header("Authorization") String auth, @Body RequestTenant requestTenant);
}
