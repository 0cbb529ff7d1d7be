package pribeza.transportistas.model.entities;

/**
 * Answer of the write calls: code 0 is success, 1002 an error described by the server. A Response
 * that no server filled keeps code 1000, the connection error the tasks report for it.
 */
public class Response {

    private int code = 1000;
    private String description;
    private boolean huboError;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getHuboError() {
        return huboError;
    }

    public void setHuboError(boolean huboError) {
        this.huboError = huboError;
    }

    @Override
    public String toString() {
        return "Response [code=" + code + ", description=" + description + ", huboError=" + huboError + "]";
    }
}
