/*
 * Waits for the sub tasks of a published check/repair task to end, then runs the reserve quantity
 * initialization and records the outcome on the entity. The entity must carry the taskid written
 * by AggregateCfgHelper.buildCalTask. call queries sub tasks with that parent that are not in
 * status "F" once a minute: no rows means finished, a row in "E" means failed. On finish
 * AggregateCfgHelper.reserveQtyInit runs and the statuses become "1"; on failure they become "4";
 * both are saved in a new transaction.
 */
package kd.mpscmm.msbd.reserve.business.helper;

import java.util.concurrent.Callable;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QtyInitTask implements Callable<String> {

    private static Log logger = LogFactory.getLog(QtyInitTask.class);

    private DynamicObject entity;

    @Override
    public String call() throws Exception {
        // An entity already marked "1" is left untouched.
        if ("1".equals(entity.getString("isinit"))) {
            return null;
        }
        boolean isFinished = false;
        boolean isFailed = false;
        QFilter qFilter = new QFilter("parenttask", "=", entity.getLong("taskid"));
        // Finished sub tasks are excluded, so an empty result means every sub task reached "F".
        qFilter = qFilter.and("status", "!=", "F");
        try {
            // poll the sub tasks every minute until all are done or one has failed
            while (!isFinished && !isFailed) {
                DataSet taskDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bal_check_repair_task",
                        "status",
                        new QFilter[]{qFilter},
                        "status");
                // Rows come sorted by status, so an "A" or "B" row ends the scan before an "E" row
                // is reached; a failure is noticed only once no "A" or "B" remain, and other
                // statuses let the scan continue.
                if (taskDataSet.hasNext()) {
                    while (taskDataSet.hasNext()) {
                        Row row = taskDataSet.next();
                        if ("A".equals(row.getString("status")) || "B".equals(row.getString("status"))) {
                            break;
                        }
                        if ("E".equals(row.getString("status"))) {
                            isFailed = true;
                            break;
                        }
                    }
                } else {
                    isFinished = true;
                }
                taskDataSet.close();
                if (!isFinished && !isFailed) {
                    Thread.sleep(60000);
                }
            }
        } catch (Exception e) {
            // If polling is interrupted or fails, the error goes to the caller and no status is saved.
            logger.error(e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw e;
        }
        // A failure inside marks the new transaction for rollback and is rethrown as
        // KDBizException with the cause's message.
        try (TXHandle tx = TX.requiresNew("QtyInitTask")) {
            try {
                String status = "1";
                if (isFinished) {
                    AggregateCfgHelper.reserveQtyInit();
                    // reserveinitstatus is set only after a successful initialization.
                    entity.set("reserveinitstatus", "1");
                }
                if (isFailed) {
                    status = "4";
                }
                entity.set("isinit", status);
                entity.set("qtyinitstatus", status);
                SaveServiceHelper.save(new DynamicObject[]{entity});
            } catch (Exception e) {
                tx.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }
        return null;
    }

    /**
     * The entity is changed and saved by call.
     */
    public QtyInitTask(DynamicObject entity) {
        this.entity = entity;
    }


}
