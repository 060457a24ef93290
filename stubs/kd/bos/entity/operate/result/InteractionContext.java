// Stand-in for the low-code platform: what an operation asks the user to confirm.
package kd.bos.entity.operate.result;

public class InteractionContext {
    private String simpleMessage;

    public String getSimpleMessage() {
        return simpleMessage;
    }
}
