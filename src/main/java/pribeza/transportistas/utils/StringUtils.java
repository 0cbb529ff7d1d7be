package pribeza.transportistas.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

    /**
     * Reads the whole stream as UTF-8 text, exactly as sent: no line break is added or dropped.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        is.close();
        return bytes.toString("UTF-8");
    }
}
