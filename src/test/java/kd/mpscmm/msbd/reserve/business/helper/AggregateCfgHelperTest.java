/*
 * Tests the aggregate config helper and the quantity init task against the shared test database.
 * Each test starts from one config row aggregating by org and material, a field mapping for the
 * reserve aggregate, three aggregate rows and five reserve records, then runs one helper and reads
 * the tables back. Each init-task call reloads the config row as it then stands.
 */
package kd.mpscmm.msbd.reserve.business.helper;

import static kd.mpscmm.msbd.reserve.TestDb.clear;
import static kd.mpscmm.msbd.reserve.TestDb.exec;
import static kd.mpscmm.msbd.reserve.TestDb.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class AggregateCfgHelperTest {

    @BeforeEach
    void setUp() {
        // Every table the helpers read or write is emptied first, so rows left by another test
        // cannot change sums or counts.
        clear("t_msmod_reserveaggcfg", "t_sbs_billfieldmapping", "t_sbs_billfieldmapentry", "t_bos_entityobject",
                "t_msmod_reserveaggregate_a", "t_msmod_reserverecord", "t_im_inv_realbalance_a",
                "t_bal_check_repair", "t_bal_check_repair_task");
        // Records 100 and 101 share org 1, material 1 and balance 50; 102 is a prediction; 103 has
        // base quantity 0; 104 has balance 0, which has no balance row.
        exec("INSERT INTO t_msmod_reserveaggcfg (fid, faggregatefield) VALUES (1, 'org,material')",
                "INSERT INTO t_sbs_billfieldmapping VALUES (1, 'msmod_reserveaggre', 'msmod_std_inv_field')",
                "INSERT INTO t_sbs_billfieldmapentry VALUES (1, 'org', 'org'), (1, 'material', 'material')",
                "INSERT INTO t_msmod_reserveaggregate_a (fid, forg, fmaterial, flockbaseqty) VALUES (10, 1, 1, 9), (11, 1, 2, 0), (12, 2, 2, 7)",
                "INSERT INTO t_msmod_reserverecord (fid, fs_org, fs_material, fbase_qty, fqty, fqty2nd, fbal_id, fispredict) VALUES"
                        + " (100, 1, 1, 2, 4, 1, 50, FALSE), (101, 1, 1, 3, 6, 2, 50, FALSE), (102, 1, 2, 5, 5, 5, 51, TRUE),"
                        + " (103, 1, 1, 0, 9, 9, 52, FALSE), (104, 1, 2, 1, 1, 1, 0, FALSE)");
    }

    private static DynamicObject config() {
        return BusinessDataServiceHelper.load("msmod_reserveaggcfg", "id", null)[0];
    }

    @Test
    void reserveQtyInitSumsRecordsIntoTheirAggregateRowsAndLinksThem() throws Exception {
        AggregateCfgHelper.reserveQtyInit();

        // Aggregate 10 gets records 100 and 101 (2+3, 4+6, 1+2); aggregate 11 gets 102 and 104
        // (5+1 each), so predictions count here; aggregate 12 has no records and drops from 7 to
        // 0; record 103, with base quantity 0, is neither summed nor linked.
        assertEquals(List.of("10,5,10,3", "11,6,6,6", "12,0,0,0"),
                rows("SELECT fid, flockbaseqty, flockqty, flockqty2nd FROM t_msmod_reserveaggregate_a ORDER BY fid"));
        assertEquals(List.of("100,10", "101,10", "102,11", "103,0", "104,11"),
                rows("SELECT fid, faggregateid FROM t_msmod_reserverecord ORDER BY fid"));
    }

    @Test
    void reserveQtyInitNamesAnUnmappedDimension() {
        exec("UPDATE t_msmod_reserveaggcfg SET faggregatefield = 'org,material,lot'");

        // The dimension lot has no entry in the field mapping, and the exception message must name
        // it.
        KDBizException e = assertThrows(KDBizException.class, AggregateCfgHelper::reserveQtyInit);
        assertTrue(e.getMessage().contains("lot"), e.getMessage());
    }

    @Test
    void reCalInvLockQtySumsUnpredictedRecordsPerBalance() throws Exception {
        exec("INSERT INTO t_im_inv_realbalance_a VALUES (50, 1, 1, 1), (51, 4, 4, 4), (52, 3, 3, 3)");

        AggregateCfgHelper.reCalInvLockQty();

        // Balance 50 gets records 100 and 101 summed; 51 is reset because its only record is a
        // prediction, and 52 because record 103 has base quantity 0.
        assertEquals(List.of("50,5,10,3", "51,0,0,0", "52,0,0,0"), rows("SELECT * FROM t_im_inv_realbalance_a ORDER BY fid"));
    }

    @Test
    void getBalanceTableKeepsOnlyBalanceModels() {
        exec("INSERT INTO t_sbs_billfieldmapping VALUES (2, 'im_inv_realbalance', 'msmod_std_inv_field'),"
                        + " (3, 'im_purinbill', 'msmod_std_inv_field'), (4, 'msmod_releasebill', 'msmod_std_inv_field'),"
                        + " (5, 'im_lotbalance', 'other_target')",
                "INSERT INTO t_bos_entityobject VALUES ('1', 'im_inv_realbalance', 'BalanceModel'),"
                        + " ('2', 'im_purinbill', 'BillFormModel'), ('3', 'msmod_releasebill', 'BalanceModel'),"
                        + " ('4', 'msmod_reserveaggre', 'BalanceModel')");

        // im_purinbill is not a BalanceModel and im_lotbalance maps to another target;
        // msmod_releasebill and msmod_reserveaggre are left out although both are BalanceModel.
        assertEquals(Set.of("im_inv_realbalance"), AggregateCfgHelper.getBalanceTable());

        exec("UPDATE t_bos_entityobject SET fmodeltype = 'BillFormModel'");
        // With no balance model left the helper throws instead of returning an empty set.
        assertThrows(KDBizException.class, AggregateCfgHelper::getBalanceTable);
    }

    @Test
    void buildCalTaskPublishesTheTaskAndWritesItOnTheConfig() throws Exception {
        RequestContext.get().setCurrUserId(7L);
        DynamicObject cfg = config();

        assertTrue(AggregateCfgHelper.buildCalTask(cfg).isSuccess());

        // The row carries the id and number that buildCalTask wrote onto cfg, and its creator is
        // the current user, 7.
        assertEquals(List.of(cfg.get("taskid") + "," + cfg.get("taskno") + ",G,B,msmod_reserveaggre,7"),
                rows("SELECT fid, ftaskno, ftasktype, foprange, fbal, fcreater FROM t_bal_check_repair"));
    }

    @Test
    void qtyInitTaskRecalculatesOnlyOnceAllSubTasksAreDone() throws Exception {
        // Sub task 3 belongs to task 6, so its status A must not hold up task 5.
        exec("UPDATE t_msmod_reserveaggcfg SET ftaskid = 5, fisinit = '1'",
                "INSERT INTO t_bal_check_repair_task VALUES (1, 5, 'F'), (2, 5, 'E'), (3, 6, 'A')");
        String status = "SELECT fisinit, fqtyinitstatus, freserveinitstatus FROM t_msmod_reserveaggcfg";
        String locked = "SELECT flockbaseqty FROM t_msmod_reserveaggregate_a ORDER BY fid";

        new QtyInitTask(config()).call();
        // With fisinit already 1 the call changes no status.
        assertEquals(List.of("1,0,0"), rows(status));

        exec("UPDATE t_msmod_reserveaggcfg SET fisinit = '0'");
        new QtyInitTask(config()).call();
        // With sub task 2 at E the statuses become 4 and 4 and the locked quantities keep their
        // setup values.
        assertEquals(List.of("4,4,0"), rows(status));
        assertEquals(List.of("9", "0", "7"), rows(locked));

        exec("UPDATE t_bal_check_repair_task SET fstatus = 'F'");
        new QtyInitTask(config()).call();
        assertEquals(List.of("1,1,1"), rows(status));
        // Once every sub task of task 5 is F, all flags become 1 and the quantities are those
        // reserveQtyInit gives.
        assertEquals(List.of("5", "6", "0"), rows(locked));
    }

    @Test
    void qtyInitTaskSavesNoStatusWhenPollingIsInterrupted() throws Exception {
        exec("UPDATE t_msmod_reserveaggcfg SET ftaskid = 5", "INSERT INTO t_bal_check_repair_task VALUES (1, 5, 'A')");
        QtyInitTask task = new QtyInitTask(config());
        // The flag is set before the call, so the wait on sub task 1, still at A, throws.
        Thread.currentThread().interrupt();

        assertThrows(InterruptedException.class, task::call);

        // Thread.interrupted both checks the flag survived the throw and clears it for later
        // tests.
        assertTrue(Thread.interrupted());
        assertEquals(List.of("0"), rows("SELECT fisinit FROM t_msmod_reserveaggcfg"));
    }

    @Test
    void qtyInitTaskRollsBackTheZeroingWhenTheRecalculationFails() throws Exception {
        // No sub task rows exist, so the task reaches the recalculation, which fails on the
        // unmapped dimension lot.
        exec("UPDATE t_msmod_reserveaggcfg SET faggregatefield = 'org,lot'");

        assertThrows(KDBizException.class, () -> new QtyInitTask(config()).call());

        // Quantities still 9, 0, 7 and fisinit still 0: the zeroing and the status were both
        // rolled back.
        assertEquals(List.of("9", "0", "7"), rows("SELECT flockbaseqty FROM t_msmod_reserveaggregate_a ORDER BY fid"));
        assertEquals(List.of("0"), rows("SELECT fisinit FROM t_msmod_reserveaggcfg"));
    }
}
