package unnamed;

public interface IpService {
    @avz(a = "https://api.ipify.org?format=json")
    avd<IpResponse> getIp();
}
