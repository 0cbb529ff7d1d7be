/*
 * Plain holder for the session values, with a getter and a setter for each field except googleId,
 * which has only a setter.
 */
package pribeza.transportistas.model.entities;

/**
 * Session data returned by users/login. The same object carries the device's registration id to
 * users/setgoogleid.
 */
public class Token {

    private String token;
    private String sapId;
    private String logonId;
    private String googleId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public String getLogonId() {
        return logonId;
    }

    public void setLogonId(String logonId) {
        this.logonId = logonId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    @Override
    public String toString() {
        // The session token itself is left out of this text, while the three ids are shown.
        return "Token [sapId=" + sapId + ", logonId=" + logonId + ", googleId=" + googleId + "]";
    }
}
