package unnamed;

import java.io.Serializable;

public class IpResponse implements Serializable {

    @ajq(a = "ip")
    private String ip;

    public String getIp() {
        return ip;
    }

}
