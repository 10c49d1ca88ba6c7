package unnamed;

import java.util.Map;

public interface PlaylistApi {
    @awd(a = "Content-Type: application/json")
    @awh(a = "http://appsite.example/handle/index.php")
    avd<PlaylistResponse> submitData(@avu Map<String, String> params);
}
