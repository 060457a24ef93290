// Stand-in for the low-code platform's operation service: runs an entity's operation on stored
// objects without a form, doing the platform's own work for save, delete, submit, unsubmit and
// audit as a form's operation does (any other key succeeds doing nothing).
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operateKey, String entityNumber, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject data = Store.loadOne(entityNumber, pk);
            if (data == null) {
                continue;
            }
            switch (operateKey) {
                case "save":
                    Store.save(data);
                    break;
                case "delete":
                    Store.delete(entityNumber, new QFilter[]{new QFilter("id", "=", pk)});
                    break;
                case "submit":
                case "unsubmit":
                case "audit":
                    data.set("billstatus", "submit".equals(operateKey) ? "B" : "audit".equals(operateKey) ? "C" : "A");
                    Store.save(data);
                    break;
                default:
                    break;
            }
            result.getSuccessPkIds().add(data.getPkValue());
        }
        return result;
    }
}
