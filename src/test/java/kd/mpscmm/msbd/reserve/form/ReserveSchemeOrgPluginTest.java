/*
 * Drives the scheme-org dialog through FormView as the host does and checks the rows shown, the
 * picker and what saving stores, logs and tells the parent view. Setup gives scheme 9 org 1 with
 * sub orgs and org 2 without, scheme 7 one org and scheme 8 none, so a save can be seen to leave
 * other schemes alone.
 */
package kd.mpscmm.msbd.reserve.form;

import static kd.mpscmm.msbd.reserve.TestDb.exec;
import static kd.mpscmm.msbd.reserve.TestDb.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.MulBasedataEdit;
import kd.mpscmm.msbd.reserve.TestDb;

class ReserveSchemeOrgPluginTest {

    @BeforeEach
    void setUp() {
        TestDb.clear("t_bos_org", "t_msmod_reservescheme", "t_msmod_schorg", "t_bos_log");
        exec("INSERT INTO t_bos_org VALUES (1, 'O1', 'Org 1'), (2, 'O2', 'Org 2'), (3, 'O3', 'Org 3')",
                "INSERT INTO t_msmod_reservescheme VALUES (9, 'S9', 'Scheme 9'), (8, 'S8', 'Scheme 8'), (7, 'S7', 'Scheme 7')",
                "INSERT INTO t_msmod_schorg VALUES (9, 1, TRUE, 0), (9, 2, FALSE, 1), (7, 3, TRUE, 0)");
    }

    /** Opens the dialog of the scheme from a parent view, as the host does. */
    private static FormView open(long schemeId) throws Exception {
        // The parent view is where the save's notification lands.
        FormShowParameter parentParameter = new FormShowParameter();
        parentParameter.setFormId("msmod_reserve_scheme");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("msmod_reserveschemeorg");
        parameter.setCustomParam(ReserveSchemeOrgPlugin.RESERVE_SCHEME_ID, schemeId);
        return new FormView(parameter, new FormView(parentParameter, null));
    }

    /** The dialog's rows as "orgid,isincludesuborg", sorted. */
    private static List<String> rowsOf(FormView view) {
        // Sorting makes the check independent of row order; a flag never set shows as null.
        return view.getModel().getEntryEntity("orgentity").stream()
                .map(row -> row.getDynamicObject("orgid").getPkValue() + "," + row.get("isincludesuborg"))
                .sorted().collect(Collectors.toList());
    }

    private static Set<Object> orgf7Of(FormView view) {
        // The multi-select value is a collection of rows, each holding the picked org under
        // fbasedataId.
        return ((DynamicObjectCollection) view.getModel().getValue("orgf7")).stream()
                .map(row -> row.getDynamicObject("fbasedataId").getPkValue()).collect(Collectors.toSet());
    }

    @Test
    void openingShowsTheSchemesSavedOrgs() throws Exception {
        FormView view = open(9);
        assertEquals(List.of("1,true", "2,false"), rowsOf(view));
        assertEquals(Set.of(1L, 2L), orgf7Of(view));

        assertEquals(List.of(), rowsOf(open(8)));
    }

    @Test
    void pickingLimitsThePickerAndRebuildsTheRows() throws Exception {
        FormView view = open(9);
        MulBasedataEdit orgf7 = view.getControl("orgf7");

        // Adding a line sets the picker's org function: 02 with a business object chosen, 15 with
        // none.
        view.getModel().setValue("bizobjectid", "sal_order");
        view.itemClick("toolbar", "btnaddline");
        assertEquals("02", orgf7.getOrgFuncId());
        view.getModel().setValue("bizobjectid", "");
        view.itemClick("toolbar", "btnaddline");
        assertEquals("15", orgf7.getOrgFuncId());

        // Picking keeps the flags of orgs 1 and 2 from the open rows and adds org 3 with no flag,
        // whatever the order given.
        view.getModel().setValue("orgf7", new Object[]{3L, 1L, 2L});
        assertEquals(List.of("1,true", "2,false", "3,null"), rowsOf(view));
    }

    @Test
    void deletingALineResyncsTheMultiSelect() throws Exception {
        FormView view = open(9);
        // The row is removed straight from the entry, so only the delete-line click can bring
        // orgf7 back in line.
        view.getModel().getEntryEntity("orgentity").removeIf(row -> row.getDynamicObject("orgid").getPkValue().equals(1L));

        view.itemClick("toolbar", "btndeleteline");

        assertEquals(Set.of(2L), orgf7Of(view));
        assertEquals(List.of("2,false"), rowsOf(view));
    }

    @Test
    void savingReplacesTheStoredOrgsAndLogs() throws Exception {
        FormView view = open(9);
        view.getModel().setValue("orgf7", new Object[]{2L, 3L});

        view.click("btnsave");

        // Scheme 9's rows are replaced in picking order, numbered 0 and 1; org 3's unset flag is
        // stored as false, and scheme 7's row stays.
        assertEquals(List.of("2,false,0", "3,false,1"), rows("SELECT forgid, fisincludesuborg, fseq FROM t_msmod_schorg WHERE fid = 9 ORDER BY fseq"));
        assertEquals(List.of("3"), rows("SELECT forgid FROM t_msmod_schorg WHERE fid = 7"));
        List<String> log = rows("SELECT fform, fopdescription FROM t_bos_log");
        assertEquals(1, log.size());
        assertTrue(log.get(0).startsWith("msmod_reserveschemeorg,") && log.get(0).contains("S9"), log.get(0));
        // The save sends one notification to the parent view and closes the dialog.
        assertEquals(1, ((FormView) view.getParentView()).getNotifications().size());
        assertTrue(view.isClosed());
    }

    @Test
    void aFailedDeleteStopsTheSave() throws Exception {
        FormView view = open(9);
        // A second connection to the same URL holds an uncommitted delete of scheme 9's rows, so
        // the save's own delete on this thread's connection cannot go through and the click
        // throws.
        try (Connection other = DriverManager.getConnection(DB.connection().getMetaData().getURL())) {
            other.setAutoCommit(false);
            other.createStatement().execute("DELETE FROM t_msmod_schorg WHERE fid = 9");

            assertThrows(RuntimeException.class, () -> view.click("btnsave"));
        }

        // Orgs 1 and 2 remain once both connections are done, so neither delete took effect.
        assertEquals(List.of("1", "2"), rows("SELECT forgid FROM t_msmod_schorg WHERE fid = 9"));
    }
}
