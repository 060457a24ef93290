// Stand-in for the low-code platform's base exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : errorCode.getMessage(), cause);
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }
}
