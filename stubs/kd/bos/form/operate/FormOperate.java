// Stand-in for the low-code platform: an operation run on a form.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
