/*
 * Retrofit endpoint that POSTs the given string map as a JSON body and returns a PlaylistResponse.
 */
package unnamed;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PlaylistApi {
    @Headers("Content-Type: application/json")
    @POST("http://appsite.example/handle/index.php")
    Call<PlaylistResponse> submitData(@Body Map<String, String> params);
}
