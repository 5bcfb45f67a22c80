/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. A Retrofit instance built
 * elsewhere turns each method into a request against its base URL. Callers run the returned Call
 * with execute or enqueue, or subscribe to the Observable. Most calls take the session credential
 * from the caller as an Authorization header, so no token is held here. A few session calls put
 * the token in the path or query instead, and two calls take a full URL.
 */
package co.normelia.android.utils;

import co.normelia.android.models.ApiConstants;
import co.normelia.android.models.Delivery;
import co.normelia.android.models.Form;
import co.normelia.android.models.Gate;
import co.normelia.android.models.Mobile;
import co.normelia.android.models.ProvisionResponse;
import co.normelia.android.models.ResponseSession;
import co.normelia.android.models.Tenant;
import co.normelia.android.pojos.MobileBody;
import co.normelia.android.pojos.RequestGate;
import co.normelia.android.pojos.RequestTenant;
import co.normelia.android.pojos.ResponseGates;
import co.normelia.android.pojos.ResponseStories;
import co.normelia.android.pojos.ResponseTenants;
import co.normelia.android.pojos.ResponseTenantsWithMobileId;
import co.normelia.android.pojos.SessionBody;
import co.normelia.android.pojos.v2.ConfirmRequest;
import co.normelia.android.pojos.v2.ConfirmResponse;
import co.normelia.android.pojos.v2.EditProfileV2Request;
import co.normelia.android.pojos.v2.EmergencyRequest;
import co.normelia.android.pojos.v2.EmergencyResponse;
import co.normelia.android.pojos.v2.PostSessionRequest;
import co.normelia.android.pojos.v2.PutPushConfigurationRequest;
import co.normelia.android.pojos.v2.RequestLogin;
import co.normelia.android.pojos.v2.RequestSignupExisting;
import co.normelia.android.pojos.v2.RequestSignupNew;
import co.normelia.android.pojos.v2.RequestWithAccessKeyBody;
import co.normelia.android.pojos.v2.ResetPasswordRequest;
import co.normelia.android.pojos.v2.ResetPasswordResponse;
import co.normelia.android.pojos.v2.ResponseLogin;
import co.normelia.android.pojos.v2.SignUpResponse;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiCalls {

    /**
     * getMobileInformation and getMobileInformationV2 both map to Mobile, from me.json and user
     * respectively, so callers pick the endpoint generation by method, not by result type.
     */
    @Headers({"Content-Type: application/json"})
    @GET("me.json")
    Call<Mobile> getMobileInformation(@Header("Authorization") String auth);

    @Headers({"Content-Type: application/json"})
    @GET("user")
    Call<Mobile> getMobileInformationV2(@Header("Authorization") String auth);

    /**
     * Connection: close asks the server to end the connection after this response rather than keep
     * it for reuse.
     */
    @Headers({"Content-Type: application/json", "Connection: close"})
    @PUT("users/{id}")
    Call<Mobile> editProfileV2(@Header("Authorization") String auth, @Path("id") int id, @Body EditProfileV2Request request);

    @Headers({"Content-Type: application/json", "Connection: close"})
    @PUT("me.json")
    Call<Mobile> putMobileInformation(@Header("Authorization") String auth, @Body MobileBody body);

    @Headers({"Content-Type: application/json"})
    @GET("gates")
    Call<ResponseGates> getGates(@Header("Authorization") String auth);

    @Headers({"Content-Type: application/json"})
    @GET("constants")
    Call<ApiConstants> getApiConstants(@Header("Authorization") String auth);

    /**
     * getGate, putGateSettings, putGate and deleteGate all address the same gates/{id} path and
     * differ only in HTTP method and body. putGateSettings sends a free-form JsonObject, so its
     * fields are not checked at compile time, while putGate sends a typed RequestGate.
     */
    @Headers({"Content-Type: application/json"})
    @GET("gates/{gateId}")
    Call<Gate> getGate(@Path("gateId") int gateId, @Header("Authorization") String auth);

    @Headers({"Content-Type: application/json"})
    @PUT("gates/{id}")
    Call<Gate> putGateSettings(@Path("id") int id, @Header("Authorization") String auth, @Body JsonObject requestGateSettings);

    @Headers({"Content-Type: application/json"})
    @GET("gates/{id}/about")
    Call<JsonObject> getGateAbout(@Path("id") int id, @Header("Authorization") String auth);


    @Headers({"Content-Type: application/json"})
    @POST("gates")
    Call<Gate> createGate(@Header("Authorization") String auth, @Body RequestGate requestGate);

    @Headers({"Content-Type: application/json"})
    @PUT("gates/{gateId}")
    Call<Gate> putGate(@Path("gateId") int gateId, @Header("Authorization") String auth, @Body RequestGate requestGate);

    @Headers({"Content-Type: application/json"})
    @PUT("gates/{gateId}/provision")
    Call<ProvisionResponse> putProvision(@Path("gateId") int gateId, @Header("Authorization") String auth, @Body JsonObject jsonObject);


    @Headers({"Content-Type: application/json"})
    @DELETE("gates/{gateId}")
    Call<ResponseBody> deleteGate(@Path("gateId") int gateId, @Header("Authorization") String auth);


    /**
     * The Java parameter is named gateId, but the annotation value binds it to the {id}
     * placeholder, and the annotation value is what Retrofit matches.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("gates/{id}/lock.json")
    Call<Gate> lockGate(@Path("id") int gateId, @Header("Authorization") String auth);

    @Headers({"Content-Type: application/json"})
    @PUT("gates/{id}/unlock.json")
    Call<Gate> unlockGate(@Path("id") int gateId, @Header("Authorization") String auth);


    @Headers({"Content-Type: application/json"})
    @GET("gates/{gateId}/settings")
    Call<Tenant> getSettings(@Path("gateId") int gateId, @Header("Authorization") String auth);

    /**
     * With Call<Void> only the status code matters; any response body is discarded.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("gates/{gateId}/settings")
    Call<Void> putSettings(@Path("gateId") int gateId, @Header("Authorization") String auth, @Body RequestTenant requestTenant);

    @Headers({"Content-Type: application/json"})
    @GET("gates/{gateId}/edit")
    Call<Form> getEditForm(@Path("gateId") int gateId, @Header("Authorization") String auth);

    /**
     * Both tenant list methods call the same endpoint with the page size in the per query
     * parameter, e.g. perPage 50 gives ?per=50. They differ only in the class the JSON is mapped
     * into.
     */
    @Headers({"Content-Type: application/json"})
    @GET("gates/{gateId}/tenants")
    Call<ResponseTenants> getTenants(@Path("gateId") int gateId, @Query("per") int perPage, @Header("Authorization") String auth);

    @Headers({"Content-Type: application/json"})
    @GET("gates/{gateId}/tenants")
    Call<ResponseTenantsWithMobileId> getTenantsWithMobileId(@Path("gateId") int gateId, @Query("per") int perPage, @Header("Authorization") String auth);

    @Headers({"Content-Type: application/json"})
    @DELETE("tenants/{tenantId}")
    Call<ResponseBody> deleteTenant(@Path("tenantId") int tenantId, @Header("Authorization") String auth);



    @Headers({"Content-Type: application/json"})
    @DELETE("stories/{storyId}")
    Call<ResponseBody> deleteStory(@Path("storyId") int storyId, @Header("Authorization") String auth);

    /**
     * getDelivery is the only method that returns an RxJava Observable, so nothing is sent until
     * something subscribes. It authenticates with an access_token query parameter instead of a
     * header.
     */
    @Headers({"Content-Type: application/json"})
    @GET("deliveries/{deliveryId}")
    Observable<Delivery> getDelivery(@Path("deliveryId") int id, @Query("access_token") String token);

    @Headers({"Content-Type: application/json"})
    @GET("feeds/{channel}")
    Call<JsonObject> getFaq(@Path("channel") String channel, @Header("Authorization") String auth);

    @Headers({"Content-Type: application/json"})
    @GET("gates/{gateId}/stories.json")
    Call<ResponseStories> getStories(@Path("gateId") int gateId, @Query("page") int page, @Query("ending") Long time, @Header("Authorization") String auth);



    /**
     * The older push call carries the session token in the path and sends no Authorization header.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("sessions/{token}")
    Call<ResponseSession> putPushConfiguration(@Path("token") String token, @Body SessionBody sessionBody);

    @Headers({"Content-Type: application/json"})
    @PUT("user_sessions/confirm_endpoint")
    Call<ResponseSession> putPushConfigurationV2(@Header("Authorization") String auth, @Body PutPushConfigurationRequest request);


    /**
     * login, resetPassword and the two signup calls take no credential and declare no explicit
     * Content-Type header. signupNew and signupExisting POST to the same users path with different
     * bodies.
     */
    @POST("user_sessions")
    Call<ResponseLogin> login(@Body RequestLogin requestLogin);

    @Headers({"Content-Type: application/json"})
    @HTTP(method = "DELETE", path = "user_sessions", hasBody = true)
    Call<ResponseBody> signOut(@Header("Authorization") String auth, @Body RequestWithAccessKeyBody accessKey);


    @POST("users/password_reset.json")
    Call<ResetPasswordResponse> resetPassword(@Body ResetPasswordRequest resetPasswordRequest);

    @POST("users")
    Call<SignUpResponse> signupNew(@Body RequestSignupNew requestSignupNew);

    @POST("users")
    Call<SignUpResponse> signupExisting(@Body RequestSignupExisting requestSignupExisting);


    @GET
    Call<ResponseBody> getWifiList(@Url String url);

    /**
     * The XML text is the request body, and the reply is left as an unparsed ResponseBody.
     */
    @Headers({"Content-Type: application/xml"})
    @POST
    Call<ResponseBody> postXmlCall(@Url String url, @Body String xml);

    @Headers({"Content-Type: application/json"})
    @POST("partners/noonlight/alarms")
    Call<EmergencyResponse> callEmergency(@Header("Authorization") String auth, @Body EmergencyRequest emergencyRequest);


    @Headers({"Content-Type: application/json"})
    @POST("sessions")
    Call<ConfirmResponse> postSession(@Body PostSessionRequest postSessionRequest);

    @Headers({"Content-Type: application/json"})
    @POST("users/confirm_phone")
    Call<ConfirmResponse> confirmPhone(@Header("Authorization") String auth, @Body ConfirmRequest confirmRequest);

    /**
     * The session token goes in the path and the confirmation token in the query, with no
     * Authorization header.
     */
    @Headers({"Content-Type: application/json"})
    @GET("sessions/{token}/confirm")
    Call<ConfirmResponse> confirmSession(@Path("token") String token, @Query("confirmation_token") String confirm);



    /**
     * The credential is sent twice: in the Authorization header and as the access_token path
     * segment.
     */
    @Headers({"Content-Type: application/json"})
    @DELETE("sessions/{access_token}")
    Call<ResponseBody> deleteSession(@Header("Authorization") String auth, @Path("access_token") String accessToken);
}
