/*
 * Rebuilds the locked quantities of the reserve aggregate table and of the real-time inventory
 * balance from reserve records, and builds and publishes the balance check/repair task for the
 * aggregate. buildCalTask creates a task object, writes its id and number onto the caller's entity
 * and runs the publishtask operation on it. reserveQtyInit zeroes the aggregate lock columns, then
 * sums positive reserve records by the configured aggregate dimensions and joins them to aggregate
 * rows, then links each record to its aggregate row. Both steps take the dimension list from
 * ReserveAggregateHelper.getAggregateConfig and the dimension-to-column map from ColsMapHelper.
 * Updates are sent as parameter batches through DB.executeBatch.
 */
package kd.mpscmm.msbd.reserve.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.msbd.reserve.business.ReserveAggregateHelper;
import kd.mpscmm.msbd.reserve.common.util.ResUtil;

public class AggregateCfgHelper {
    /**
     * Entity number of the check/repair task; used both to create the task object and as the
     * target of the publish operation.
     */
    private static String BALCALENTITY = "bal_check_repair";
    private static Log logger = LogFactory.getLog(AggregateCfgHelper.class);
    /**
     * Route for the raw SQL on the aggregate, reserve record and real-balance tables.
     */
    private static final DBRoute scmRoute = new DBRoute("scm");
    /**
     * Batch threshold: a batch is sent once its list holds more than LIMIT parameter sets, so a
     * full batch carries 1025 rows.
     */
    private static final int LIMIT = 1024;
    /**
     * modeltype an entity must have to stay in getBalanceTable's result.
     */
    private static final String BAL_MODEL = "BalanceModel";
    /**
     * Builds a balance check/repair task for the reserve aggregate table and publishes it.
     */
    public static OperationResult buildCalTask(DynamicObject entity) {
        // Calls clearRealBalanceKey on the im ImBalanceService of the scmc cloud for
        // msmod_reserveaggre before the task is built.
        DispatchServiceHelper.invokeBizService("scmc",
                "im", "ImBalanceService", "clearRealBalanceKey", new Object[]{"msmod_reserveaggre"});
        DynamicObject calObj = buildBalTaskObject();
        // The id and number go onto the caller's entity, which is not saved here; QtyInitTask
        // later reads taskid to find the sub tasks whose parenttask matches it.
        entity.set("taskid", calObj.getLong("id"));
        entity.set("taskno", calObj.getString("taskno"));
        return OperationServiceHelper.executeOperate("publishtask", BALCALENTITY, new DynamicObject[]{calObj}, OperateOption.create());
    }

    /**
     * Builds the task in memory only; the id is generated here so the caller can store it before
     * publishing.
     */
    private static DynamicObject buildBalTaskObject() {
        DynamicObject calObj = BusinessDataServiceHelper.newDynamicObject(BALCALENTITY);
        Date date = new Date();
        // Task number is the current time in milliseconds, as text.
        String taskNo = String.valueOf(date.getTime());
        calObj.set("id", DB.genGlobalLongId());
        calObj.set("taskno", taskNo);
        calObj.set("tasktype", "G");
        calObj.set("oprange", "B");
        // The bal reference is built in memory with both id and number set to msmod_reserveaggre,
        // so the task points at the aggregate without a load.
        DynamicObject balObj = BusinessDataServiceHelper.newDynamicObject("bal_balanceinfo");
        balObj.set("id", "msmod_reserveaggre");
        balObj.set("number", "msmod_reserveaggre");
        calObj.set("bal", balObj);

        calObj.set("reason", "Aggregate Init.");
        // createdate reuses the same Date that produced the task number.
        long userId = RequestContext.get().getCurrUserId();
        calObj.set("creater", userId);
        calObj.set("createdate", date);
        return calObj;
    }


    /**
     * Clears the locked quantities of the aggregate table, recalculates them from the reserve records
     * and links the records to their aggregate rows.
     */
    public static void reserveQtyInit() {
        // Only rows with a nonzero base quantity are touched; after the recalculation, aggregate
        // rows that no reserve record matches keep these zeros.
        String updateSql = "UPDATE t_msmod_reserveaggregate_a SET flockbaseqty=0.0000000000,flockqty=0.0000000000,flockqty2nd=0.0000000000 WHERE flockbaseqty!=0";
        DB.execute(scmRoute, updateSql);
        // Totals are written before the record links; either step throws KDBizException after the
        // zeroing has already run.
        reserveAggInit();
        updateRecordAggId();
    }

    /**
     * Returns the balance-model entities mapped to the standard inventory fields.
     */
    public static Set<Object> getBalanceTable() {
        // Collects the source bills of every mapping whose target is msmod_std_inv_field.
        Map<Object, DynamicObject> fieldMap = BusinessDataServiceHelper.loadFromCache("sbs_billfieldmapping",
                "sourcebill",
                new QFilter("targetobj", "=", "msmod_std_inv_field").toArray());
        Set<Object> balName = fieldMap.values().stream().map(v -> v.get("sourcebill_id")).collect(Collectors.toSet());
        // Reserve-side entities are taken out so only inventory tables remain.
        balName.remove("msmod_releasebill");
        balName.remove("msmod_reserveaggre");
        DynamicObject[] entities = BusinessDataServiceHelper.load("bos_entityobject", "modeltype,number", new QFilter[]{new QFilter("number", "in", balName.toArray())});
        // Only entities returned by the load are checked, so a name with no bos_entityobject row
        // stays in the set.
        for (DynamicObject dynamicObject : entities) {
            String modeltype = dynamicObject.getString("modeltype");
            if (!BAL_MODEL.equals(modeltype)) {
                balName.remove(dynamicObject.get("number"));
            }
        }
        // An empty set ends the call with a localized KDBizException.
        if (balName.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("\u6ca1\u6709\u5339\u914d\u7684\u5e93\u5b58\u8868\u8fdb\u884c\u6c47\u603b\uff0c\u65e0\u6cd5\u521d\u59cb\u5316\u3002", "InItReserveAggHelper_3", "mpscmm-mscommon-reserve"));
        }
        return balName;
    }

    private static void reserveAggInit() {
        Map<String, Object> aggregateConfig = ReserveAggregateHelper.getAggregateConfig();
        @SuppressWarnings("unchecked")
        List<String> dimList = (List) aggregateConfig.get("aggregateField");
        // dimensions without a column mapping
        StringBuilder errDimSb = new StringBuilder();
        // Maps each dimension name to its column name in the aggregate entity.
        Map<String, String> colMap = ColsMapHelper.findBillColMaps("msmod_reserveaggre", "msmod_std_inv_field").getBalColMap();
        StringBuilder selectCols = new StringBuilder();
        StringBuilder recordCols = new StringBuilder();
        for (String dim : dimList) {
            if (colMap.get(dim) == null) {
                errDimSb.append(dim).append(",");
                continue;
            }
            // For a dimension d mapped to column c this adds "c as d," to the aggregate select and
            // "s_d as d," to the record select; the trailing comma is needed because
            // calLockQtyAndSave appends more fields.
            selectCols.append(colMap.get(dim)).append(" as ").append(dim).append(',');
            recordCols.append("s_").append(dim).append(" as ").append(dim).append(',');
        }
        if (errDimSb.length() > 1) {
            errDimSb.deleteCharAt(errDimSb.length() - 1);
        }
        // Any unmapped dimension aborts here, before any total is written; the message lists the
        // missing names comma-separated.
        if (errDimSb.length() > 0) {
            throw new KDBizException(String.format(ResManager.loadKDString("\u9884\u7559\u6620\u5c04\u914d\u7f6e\u4e2d\u9884\u7559\u4f9b\u5e94\u6a21\u578b\u6ca1\u6709\u914d\u7f6e\u4ee5\u4e0b\u5b57\u6bb5\u6620\u5c04\uff1a%1$s\u5b57\u6bb5\u3002", "InItReserveAggHelper_2", "mpscmm-mscommon-reserve"), errDimSb.toString()));
        }
        try {
            calLockQtyAndSave(dimList, selectCols, recordCols);
        } catch (Exception e) {
            String msg = ResManager.loadKDString("\u6c47\u603b\u9884\u7559\u6570\u91cf\u5931\u8d25\u3002", "InItReserveAggHelper_0", "mpscmm-mscommon-reserve");
            if (e.getMessage() != null) {
                msg = String.join("", msg, e.getMessage());
            }
            throw new KDBizException(msg);
        }
    }

    /**
     * Sums the reserve records by the aggregate dimensions and writes the totals into the matching aggregate rows.
     */
    private static void calLockQtyAndSave(List<String> dimList, StringBuilder selectCols, StringBuilder recordCols) {
        // Record columns are aliased to the bare dimension names and the quantities to the lock
        // names, so the grouped set and the aggregate set share column names for the join.
        StringBuilder sb = new StringBuilder();
        sb.append(recordCols);
        sb.append("base_qty").append(" as ").append("lockbaseqty");
        sb.append(",").append("qty").append(" as ").append("lockqty");
        sb.append(",").append("qty2nd").append(" as ").append("lockqty2nd");
        // Records with base_qty of zero or less do not add to any total.
        QFilter recordFilter = new QFilter("base_qty", ">", 0);
        DataSet dataInv = QueryServiceHelper.queryDataSet(AggregateCfgHelper.class.getName(),
                "msmod_reserve_record", sb.toString(), recordFilter.toArray(), null);
        // One row per distinct dimension combination, holding the three summed lock quantities.
        dataInv = dataInv.groupBy(
                dimList.toArray(new String[dimList.size()]))
                .sum("lockbaseqty").sum("lockqty").sum("lockqty2nd")
                .finish();
        // No filter: every aggregate row is read, with its mapped columns aliased to the dimension
        // names plus its id.
        DataSet aggDataSet = QueryServiceHelper.queryDataSet(AggregateCfgHelper.class.getName(),
                "msmod_reserveaggre", selectCols.append("id").toString(), null, null);
        // Inner join on every dimension: groups with no aggregate row are dropped, and aggregate
        // rows with no group get no update and keep the zeros from reserveQtyInit.
        JoinDataSet joinDataSet = dataInv.join(aggDataSet, JoinType.INNER);
        for (String field : dimList) {
            joinDataSet.on(field, field);
        }
        dataInv = joinDataSet.select(new String[]{"id", "lockbaseqty", "lockqty", "lockqty2nd"}).finish();
        MainEntityType balEntityType = MetadataServiceHelper.getDataEntityType("msmod_reserveaggre");
        // The route comes from the aggregate entity's metadata here, whereas the other updates use
        // scmRoute.
        DBRoute route = DBRoute.of(balEntityType.getDBRouteKey());
        String updateSql = "update t_msmod_reserveaggregate_a set flockbaseqty = ?,flockqty = ?,flockqty2nd=? where fid = ?";
        List<Object[]> updateParams = new ArrayList<>(LIMIT);
        while (dataInv.hasNext()) {
            Row row = dataInv.next();
            Object[] param = new Object[4];
            // A null sum is written as zero.
            param[0] = row.get("lockbaseqty") == null ? BigDecimal.ZERO : row.get("lockbaseqty");
            param[1] = row.get("lockqty") == null ? BigDecimal.ZERO : row.get("lockqty");
            param[2] = row.get("lockqty2nd") == null ? BigDecimal.ZERO : row.get("lockqty2nd");
            param[3] = row.get("id");
            updateParams.add(param);
            if (updateParams.size() > LIMIT) {
                DB.executeBatch(route, updateSql, updateParams);
                updateParams.clear();
            }

        }
        // Rows still in the list after the loop are sent as a last, smaller batch.
        dataInv.close();
        if (updateParams.size() > 0) {
            DB.executeBatch(route, updateSql, updateParams);
        }
    }

    /**
     * Writes the id of the matching aggregate row into each reserve record.
     */
    private static void updateRecordAggId() {
        // Uses the same mapping and dimension list as reserveAggInit; unmapped dimensions are left
        // out of both select lists.
        Map<String, String> colMap = ColsMapHelper.findBillColMaps("msmod_reserveaggre", "msmod_std_inv_field").getBalColMap();

        Map<String, Object> aggregateConfig = ReserveAggregateHelper.getAggregateConfig();
        @SuppressWarnings("unchecked")
        List<String> dimList = (List) aggregateConfig.get("aggregateField");
        StringBuilder aggBuilder = new StringBuilder();
        StringBuilder recordCols = new StringBuilder();
        for (String field : dimList) {
            if (colMap.get(field) != null) {
                aggBuilder.append(colMap.get(field)).append(" as ").append(field).append(",");
            }
        }
        // i counts emitted columns so commas go only between them, e.g. "s_a,s_b", before ",id" is
        // appended.
        int i = 0;
        for (String dim : dimList) {
            if (colMap.get(dim) != null) {
                if (i++ > 0) {
                    recordCols.append(',');
                }
                recordCols.append("s_").append(dim);
            }
        }
        try {
            // The aggregate id is aliased aggid so it stays distinct from the record id after the
            // join.
            aggBuilder.append("id as aggid");
            recordCols.append(",id");

            // Same record filter as the totals, so only records that were summed get linked.
            QFilter recordFilter = new QFilter("base_qty", ">", 0);
            DataSet recordDataSet = QueryServiceHelper.queryDataSet(AggregateCfgHelper.class.getName(),
                    "msmod_reserve_record", recordCols.toString(), recordFilter.toArray(), null);
            DataSet aggDataSet = QueryServiceHelper.queryDataSet(AggregateCfgHelper.class.getName(),
                    "msmod_reserveaggre", aggBuilder.toString(), null, null);
            JoinDataSet joinDataSet = recordDataSet.join(aggDataSet, JoinType.INNER);
            for (String field : dimList) {
                // Each record's s_ column is matched to the aggregate column aliased to the
                // dimension name.
                joinDataSet.on("s_" + field, field);
            }
            DataSet dataSet = joinDataSet.select(new String[]{"id", "aggid"}).finish();
            String sql = "update t_msmod_reserverecord set faggregateid = ? where fid = ?";
            List<Object[]> params = new ArrayList<>(16);
            while (dataSet.hasNext()) {
                Object[] param = new Object[2];
                Row row = dataSet.next();
                Object recordId = row.get("id");
                Object aggid = row.get("aggid");
                // Rows without an aggregate id are skipped.
                if (aggid == null) {
                    continue;
                }
                param[0] = aggid;
                param[1] = recordId;
                params.add(param);
                if (params.size() > LIMIT) {
                    executeBatch(sql, params);
                    params.clear();
                }
            }
            dataSet.close();
            if (params.size() > 0) {
                executeBatch(sql, params);
            }
        } catch (Exception e) {
            // Any failure is replaced by one fixed localized message; the cause's text is not
            // carried into the thrown exception.
            String msg = ResUtil.formatMsg(ResManager.loadKDString("\u66f4\u65b0\u9884\u7559\u8bb0\u5f55\u4e2d\u603b\u91cfid\u503c\u5931\u8d25\u3002", "InItReserveAggHelper_1", "mpscmm-mscommon-reserve"), "ReserveRecordHandler_1");
            throw new KDBizException(msg);
        }
    }

    /**
     * Sends the batch on scmRoute.
     */
    private static void executeBatch(String sql, List<Object[]> params) {
        DB.executeBatch(scmRoute, sql, params);

    }
    /**
     * Clears the locked quantities of the real-time inventory balance and recalculates them from the reserve records.
     */
    public static void reCalInvLockQty(){
        // Zeroes the lock columns of the real-time balance before the totals are rewritten.
        String clearLockQtySql="UPDATE t_im_inv_realbalance_a SET flockbaseqty=0.0000000000,flockqty=0.0000000000,flockqty2nd=0.0000000000 WHERE flockbaseqty!=0";
        DB.execute(scmRoute, clearLockQtySql);
        QFilter recordFilter = new QFilter("base_qty", ">", 0);
        // Only records linked to a balance row and not marked ispredict count.
        recordFilter = recordFilter.and("bal_id","!=",0);
        recordFilter = recordFilter.and("ispredict","=",false);
        DataSet dataInv = QueryServiceHelper.queryDataSet(AggregateCfgHelper.class.getName(),
                "msmod_reserve_record", "bal_id,base_qty,qty,qty2nd", recordFilter.toArray(), null);
        // Resulting columns are bal_id followed by the three sums in the order of the sum calls,
        // which the positional reads below depend on.
        dataInv = dataInv.groupBy(
                        new String[]{"bal_id"})
                .sum("base_qty").sum("qty").sum("qty2nd")
                .finish();
        String updateLockQtySql = "update t_im_inv_realbalance_a set flockbaseqty = ?,flockqty = ?,flockqty2nd=? where fid = ?";
        List<Object[]> updateParams = new ArrayList<>(LIMIT);
        while (dataInv.hasNext()) {
            Row row = dataInv.next();
            Object[] param = new Object[4];
            // Positions 1 to 3 are the summed base_qty, qty and qty2nd; position 0 is the balance
            // id used in the where clause.
            param[0] = row.get(1) == null ? BigDecimal.ZERO : row.get(1);
            param[1] = row.get(2) == null ? BigDecimal.ZERO : row.get(2);
            param[2] = row.get(3) == null ? BigDecimal.ZERO : row.get(3);
            param[3] = row.get(0);
            updateParams.add(param);
            if (updateParams.size() > LIMIT) {
                DB.executeBatch(scmRoute, updateLockQtySql, updateParams);
                updateParams.clear();
            }
        }
        dataInv.close();
        if (updateParams.size() > 0) {
            DB.executeBatch(scmRoute, updateLockQtySql, updateParams);
        }
    }

}
