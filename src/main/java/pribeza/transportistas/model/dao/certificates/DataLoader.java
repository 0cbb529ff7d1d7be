package pribeza.transportistas.model.dao.certificates;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds the HTTP client of every RestClient call.
 */
public class DataLoader {

    /**
     * The default client speaks http and https; https servers are checked against the device's
     * trusted certificates.
     */
    public static HttpClient createBasicSSLClient(String url) {
        return new DefaultHttpClient();
    }
}
