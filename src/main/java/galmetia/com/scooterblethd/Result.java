package galmetia.com.scooterblethd;

/**
 * Pairs a payload with an ErrorData. The constructor creates that ErrorData, so getError is
 * non-null until setError replaces it, and setErrorCode writes into whichever object is current.
 */
public class Result<T> {

    private ErrorData error;
    private T data;

    public Result() {
        this.error = new ErrorData();
    }

    public ErrorData getError() {
        return this.error;
    }

    public T getData() {
        return this.data;
    }

    public void setError(ErrorData error) {
        this.error = error;
   }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrorCode(int code) {
        this.error.setCode(code);
    }
}
