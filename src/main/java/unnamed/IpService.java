/*
 * Retrofit call that fetches the current IP as JSON into an IpResponse.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IpService {
    @GET("https://api.ipify.org?format=json")
    Call<IpResponse> getIp();
}
