// Stand-in of the host platform: runs an operation on data rows; here every operation saves them.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        SaveServiceHelper.save(dataEntities);
        // Always success; the platform's result reports failed validations.
        return new OperationResult(true);
    }
}
