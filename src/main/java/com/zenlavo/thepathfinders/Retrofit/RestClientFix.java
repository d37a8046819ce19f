/*
 * Builds the Retrofit client for the admin API on port 8080 of the host that
 * CommonFunctions.getUrl() returns. Each endpoint is a POST whose reply is read as a raw String. A
 * body is either a map that Gson turns into JSON, or a String the caller has already formatted as
 * JSON. The String converter is added before Gson, and Retrofit asks factories in order, so String
 * types never reach Gson.
 */
package com.zenlavo.thepathfinders.Retrofit;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;
import com.zenlavo.thepathfinders.Extra.CommonFunctions;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;

import retrofit.Call;
import retrofit.Converter;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RestClientFix {

    public interface ApiInterface {
        @POST("admin/class-data")
        Call<String> LogIn(@Body HashMap<String, String> userLogin);

        @POST("admin/forgot-password")
        Call<String> FORGOT(@Body String requestBody);

        @POST("admin/update-kosh-authentication")
        Call<String> updateUserDetails(@Body HashMap<String, String> updateCloudKey);

        @POST("admin/logout-api")
        Call<String> logout(@Body HashMap<String, String> postData);
    }

    // passes a String body through as it is (JSON the app already made), both ways
    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
            // Only String replies are handled here. Returning null makes Retrofit ask the next
            // factory, Gson, for every other type.
            return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
        }

        @Override
        public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
            // A String body goes out as it is, typed as UTF-8 JSON, so callers must pass text that
            // is already serialized.
            return type == String.class ? (Converter<String, RequestBody>) value -> RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), value) : null;
        }
    }

    /**
     * getUrl() is read and a new Retrofit proxy is built on every call. The trailing slash keeps
     * relative paths such as admin/class-data after the port.
     */
    public static ApiInterface getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFunctions.getUrl() + ":8080/")
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiInterface.class);
    }
}
