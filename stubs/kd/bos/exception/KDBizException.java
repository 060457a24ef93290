// Stand-in for the low-code platform's business exception: its message is shown to the user.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
