// Stand-in for the low-code platform: what an operation did.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public String getClearText() {
        return null;
    }

    /** What an operation asks the user (none in the stand-in's operations). */
    public InteractionContext getInteractionContext() {
        return null;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }
}
