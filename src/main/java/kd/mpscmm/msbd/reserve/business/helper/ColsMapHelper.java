package kd.mpscmm.msbd.reserve.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ColsMapHelper {

    /**
     * Reads the bill field mapping of the bill to the target object: standard field name to the
     * bill's field.
     */
    public static BillColsMap findBillColMaps(String bill, String targetObj) {
        // Both the source bill and the target object must match.
        QFilter filter = new QFilter("sourcebill_id", "=", bill).and("targetobj", "=", targetObj);
        BillColsMap colsMap = new BillColsMap();
        for (DynamicObject row : QueryServiceHelper.query("sbs_billfieldmapping",
                "entryentity.targetfield targetfield,entryentity.sourcefield sourcefield", filter.toArray())) {
            // A target field listed twice keeps the last source field read. With no mapping rows
            // the map is empty.
            colsMap.getBalColMap().put(row.getString("targetfield"), row.getString("sourcefield"));
        }
        return colsMap;
    }
}
