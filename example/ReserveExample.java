// The host's part of a run, and no more: signs a user in, opens the applicable-organisation dialog of the
// scheme given first, picks the org ids given after it and saves; then publishes the aggregate's balance
// task (whose sub task the host runs to its end), waits for it, and recalculates the locked quantities.
// Works on the database named by the system property db.url.
import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.reserve.business.helper.AggregateCfgHelper;
import kd.mpscmm.msbd.reserve.business.helper.QtyInitTask;
import kd.mpscmm.msbd.reserve.form.ReserveSchemeOrgPlugin;

public class ReserveExample {

    public static void main(String[] args) throws Exception {
        // The platform context reports this as the current user, and buildCalTask records it as
        // the task's creator.
        RequestContext.get().setCurrUserId(1L);
        FormShowParameter schemeList = new FormShowParameter();
        schemeList.setFormId("msmod_reserve_scheme");
        FormShowParameter dialog = new FormShowParameter();
        dialog.setFormId("msmod_reserveschemeorg");
        // The first argument is the scheme id and must parse as a long.
        dialog.setCustomParam(ReserveSchemeOrgPlugin.RESERVE_SCHEME_ID, Long.valueOf(args[0]));
        // The dialog gets a parent view because the save's notification is posted there and is
        // printed below.
        FormView view = new FormView(dialog, new FormView(schemeList, null));
        for (DynamicObject row : view.getModel().getEntryEntity("orgentity")) {
            System.out.println("org " + row.getDynamicObject("orgid").get("number") + ", sub orgs: " + row.get("isincludesuborg"));
        }
        // Every argument after the first is an org id. Setting the multi-select rebuilds the org
        // rows.
        view.getModel().setValue("orgf7", Arrays.stream(args).skip(1).map(Long::valueOf).toArray());
        view.click("btnsave");
        System.out.println(((FormView) view.getParentView()).getNotifications());

        // Only the first aggregate config row is used.
        DynamicObject cfg = BusinessDataServiceHelper.load("msmod_reserveaggcfg", "id", null)[0];
        boolean published = AggregateCfgHelper.buildCalTask(cfg).isSuccess();
        System.out.println("task " + cfg.get("taskno") + " published: " + published);
        // Marks the published task's sub task as done ('F') under the task id that buildCalTask
        // wrote onto cfg, so this must follow that call. QtyInitTask recalculates only once its
        // sub tasks are 'F'.
        DB.execute(new DBRoute("scm"), "INSERT INTO t_bal_check_repair_task VALUES (?, ?, 'F')", DB.genGlobalLongId(), cfg.get("taskid"));
        new QtyInitTask(cfg).call();
        AggregateCfgHelper.reCalInvLockQty();
        System.out.println("isinit " + cfg.get("isinit") + ", qtyinitstatus " + cfg.get("qtyinitstatus")
                + ", reserveinitstatus " + cfg.get("reserveinitstatus"));
    }
}
