// Stand-in of the host platform: the operation log; each entry is saved as a bos_log row.
package kd.bos.servicehelper.log;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class LogServiceHelper {

    public static void addLog(IFormView view, String opName, String opDescription) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_log");
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("form", view.getFormShowParameter().getFormId());
        log.set("opname", opName);
        log.set("opdescription", opDescription);
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
