package galmetia.com.scooterblethd;

import com.google.gson.annotations.Expose;

/**
 * Error of a web call; code 0 means no error.
 */
public class ErrorData {
    @Expose
    private int Code = 0;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }
}
