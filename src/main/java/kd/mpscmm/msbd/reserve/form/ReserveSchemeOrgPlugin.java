/*
 * Edits the set of organizations a reserve scheme applies to, in a form opened with the scheme's
 * id as a custom parameter. When the form is created, the scheme's stored org rows are loaded into
 * the "orgentity" entry and copied into the multi-select "orgf7" field. Picking orgs in "orgf7"
 * rebuilds the entry, keeping each org's include-sub-org flag. Save deletes the scheme's stored
 * org rows in a transaction, writes the entry rows back, logs the operation, notifies the parent
 * view and closes.
 */
package kd.mpscmm.msbd.reserve.form;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ReserveSchemeOrgPlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(ReserveSchemeOrgPlugin.class);
	/**
	 * Custom parameter key that carries the scheme id; load, delete, save and log all read the id
	 * through it.
	 */
	public static final String RESERVE_SCHEME_ID = "reserveschemeid";

	/**
	 * The save button goes to click and toolbar items go to itemClick.
	 */
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] { "btnsave" });
		this.addItemClickListeners(new String[] { "toolbar" });
	}

	public void itemClick(ItemClickEvent evt) {

		// The key is lowercased so matching ignores case; keys other than the two below are
		// ignored.
		String itemKey = evt.getItemKey().toLowerCase();
		switch (itemKey) {
		case "btnaddline":
			openOrgF7();
			break;
		case "btndeleteline":
			refreshOrgF7();
			break;
		}
	}

	/**
	 * Runs after a line is deleted and copies the org ids still in the entry back into "orgf7", so
	 * the picker matches the rows.
	 */
	private void refreshOrgF7() {
		DynamicObjectCollection curOrgList = this.getModel().getEntryEntity("orgentity");
		Set<String> ids = new HashSet<String>();
		for (DynamicObject obj : curOrgList) {
			ids.add(String.valueOf(obj.getDynamicObject("orgid").getPkValue()));
		}

		// Ids pass through a set, so an org that appears on two rows is listed once.
		Set<Long> orgs = ids.stream().map(Long::valueOf).collect(Collectors.toSet());

		getModel().setValue("orgf7", orgs.toArray());
	}

	private void openOrgF7() {
		// The org function is set before click so the picker opens with that function applied.
		MulBasedataEdit base = getControl("orgf7");

		base.setOrgFuncId(getOrgFuncId(getModel().getValue("bizobjectid")));
		base.click();
	}

	/**
	 * Walks from the business object to its entity type, then to its main org property and that
	 * property's org function; if any step is blank or missing it returns "15".
	 */
	private String getOrgFuncId(Object bizObject) {

		if (StringUtils.isBlank(bizObject)) {
			return "15";
		}
		MainEntityType emt = EntityMetadataCache.getDataEntityType(bizObject.toString());
		if (emt == null) {
			return "15";
		}
		String mainOrg = emt.getMainOrg();
		if (StringUtils.isBlank(mainOrg)) {
			return "15";
		}
		// The cast relies on the main org property being a MainOrgProp.
		MainOrgProp org = (MainOrgProp) emt.getProperty(mainOrg);
		if (org == null) {
			return "15";
		}
		String orgfuncid = org.getOrgFunc();
		if (StringUtils.isBlank(orgfuncid)) {
			return "15";
		}
		return orgfuncid;
	}

	public void click(EventObject evt) {

		Control c = (Control) evt.getSource();
		String itemkey = c.getKey().toLowerCase();
		switch (itemkey) {
		case "btnsave": {
			Object reserveSchemeId = this.getView().getFormShowParameter().getCustomParam(RESERVE_SCHEME_ID);

			// Old rows are deleted before the save, so the saved rows replace them rather than add
			// to them; if the delete throws, the save and the close do not run.
			deleteEntry(reserveSchemeId);
			saveData();
			this.getView().close();
		}
			break;
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// The entry is cleared first so that it holds only the scheme's stored rows.
		clearAllEntryRow();
		IDataModel model = this.getModel();

		Object schemeId = this.getView().getFormShowParameter().getCustomParam(RESERVE_SCHEME_ID);

		QFilter schemeFilter = new QFilter("id", "=", schemeId);
		QFilter[] filters = { schemeFilter };
		DynamicObjectCollection schemeOrgEntry = QueryServiceHelper.query("msmod_reserve_scheme",
				"id,orgentry.orgid orgid,orgentry.isincludesuborg isincludesuborg,orgentry.orgid.number number,orgentry.orgid.name name",
				filters);
		Set<String> orgSet = new HashSet<String>();
		if ((schemeOrgEntry != null) && (schemeOrgEntry.size() > 0)) {
			 for (int i = 0; i < schemeOrgEntry.size(); i++) {
				DynamicObject orgObj = schemeOrgEntry.get(i);
				String orgid = orgObj.getString("orgid");
				// The first row with a blank org number ends the loop, so neither it nor any later
				// row is added.
				if (StringUtils.isBlank(orgObj.get("number"))) {
					break;
				}
				model.createNewEntryRow("orgentity");
				// Index i matches the row just created, because rows are appended in order and the
				// loop stops before it could skip one.
				model.setValue("orgid", orgObj.get("orgid"), i);
				model.setValue("isincludesuborg", orgObj.get("isincludesuborg"), i);
				orgSet.add(orgid);
			}
		}
		Set<Long> orgs = orgSet.stream().map(Long::valueOf).collect(Collectors.toSet());

		this.getModel().setValue("orgf7", orgs.toArray());
	}

	public void propertyChanged(PropertyChangedArgs e) {
		String proName = e.getProperty().getName();

		if ("orgf7".equals(proName)) {
			refreshOrgEntity(e);
		}
	}

	/**
	 * Stores the sub-org flag of each current row by org id, clears the entry, then builds one row
	 * per selected org. For example, rows A(true) and B(false) with a new selection of A and C
	 * give A(true) and C with its default flag.
	 */
	private void refreshOrgEntity(PropertyChangedArgs e) {
		DynamicObjectCollection curOrgList = this.getModel().getEntryEntity("orgentity");
		Map<Long, Object> subOrgMap = new HashMap<Long, Object>();
		for (DynamicObject curOrgObj : curOrgList) {
			DynamicObject org = curOrgObj.getDynamicObject("orgid");
			if (org != null) {
				subOrgMap.put(org.getLong("id"), curOrgObj.get("isincludesuborg"));
			}
		}
		clearAllEntryRow();
		// Only the first change is read; an empty selection leaves the entry cleared.
		DynamicObjectCollection orgCol = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
		if (orgCol.size() == 0) {
			return;
		}
		this.getModel().batchCreateNewEntryRow("orgentity", orgCol.size());
		int m = orgCol.size();
		for (int i = 0; i < m; i++) {
			DynamicObject orgObj = orgCol.get(i);
			// Each multi-select item wraps its org under "fbasedataId".
			DynamicObject org = orgObj.getDynamicObject("fbasedataId");
			if (org != null) {
				this.getModel().setValue("orgid", org, i);
				Object isIncludeSubOrg = subOrgMap.get(org.getLong("id"));
				if (isIncludeSubOrg != null) {
					this.getModel().setValue("isincludesuborg", isIncludeSubOrg, i);
				}
			}
		}
	}

	/**
	 * Each row object links to a scheme object that holds only the id, and its seq is the row
	 * index starting at 0.
	 */
	private void saveData() {
		IDataModel model = this.getModel();
		Object schemeId = this.getView().getFormShowParameter().getCustomParam(RESERVE_SCHEME_ID);

		DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("msmod_reserve_scheme");
		scheme.set("id", schemeId);

		DynamicObjectCollection list = model.getEntryEntity("orgentity");
		DynamicObject[] orgArr = new DynamicObject[list.size()];
		for (int i = 0; i < list.size(); i++) {
			DynamicObject schemeOrg = BusinessDataServiceHelper.newDynamicObject("msmod_scheme_orgentity");
			schemeOrg.set("id", scheme);
			schemeOrg.set("orgid", model.getValue("orgid", i));
			schemeOrg.set("isincludesuborg", model.getValue("isincludesuborg", i));
			schemeOrg.set("seq", i);
			orgArr[i] = schemeOrg;
		}
		// All rows are saved in one call, after deleteEntry has removed the old ones.
		SaveServiceHelper.save(orgArr);

		writeOpLog(schemeId);

		// The success notification and form action go to the parent view when there is one, and
		// otherwise to this view.
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			parentView = this.getView();
		}
		parentView.showSuccessNotification(
				ResManager.loadKDString("保存成功。", "ReserveSchemeOrgPlugin_0", "mpscmm-mscommon-reserve"));

		this.getView().sendFormAction(parentView);
	}

	/**
	 * If the scheme is not found, an empty number fills the placeholder in the log description.
	 */
	private void writeOpLog(Object schemeId) {
		QFilter qFilter = new QFilter("id", "=", schemeId);
		DynamicObject schemeDy = QueryServiceHelper.queryOne("msmod_reserve_scheme", "id,number", qFilter.toArray());

		String schemeNumber = "";
		if (schemeDy != null) {
			schemeNumber = schemeDy.getString("number");
		}

		String opName = ResManager.loadKDString("保存", "ReserveSchemeOrgPlugin_1", "mpscmm-mscommon-reserve");
		String opDescription = ResManager.loadKDString("预留方案“{0}”的适用组织，保存成功。", "MSCOMMON-D-777287",
				"mpscmm-mscommon-reserve", new Object[] { schemeNumber });
		LogServiceHelper.addLog(this.getView(), opName, opDescription);
	}

	// Removes the scheme's existing org entries before they are saved again
	private void deleteEntry(Object id) {
		// beginRequired joins an open transaction or starts one; try-with-resources closes the
		// handle.
		try (TXHandle h = TX.beginRequired()) {
			try {
				SqlParameter[] params = new SqlParameter[1];

				params[0] = new SqlParameter(":Fid", 1, id);
				String sql = "delete from t_msmod_schorg where Fid = ?;";
				DB.execute(new DBRoute("scm"), sql, (Object[]) params);
			} catch (Exception e1) {
				logger.error(e1);
				// A failure is logged, rolled back and rethrown, so the click handler does not save.
				h.markRollback();
				throw e1;
			}
		}

	}

	/**
	 * Removes every row of "orgentity"; used before loading and before each rebuild.
	 */
	private void clearAllEntryRow() {
		IDataModel model = this.getModel();
		model.deleteEntryData("orgentity");
	}
}
