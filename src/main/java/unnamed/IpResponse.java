/*
 * Holds the IP string that Gson reads from the JSON key "ip".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IpResponse implements Serializable {

    @SerializedName("ip")
    private String ip;

    public String getIp() {
        return ip;
    }

}
