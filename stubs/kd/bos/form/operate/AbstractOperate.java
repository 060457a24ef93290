// Stand-in for the low-code platform: the operation being run, as events hand it to plug-ins.
package kd.bos.form.operate;

public abstract class AbstractOperate {
    private final String operateKey;

    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
