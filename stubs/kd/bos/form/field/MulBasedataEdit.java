// Stand-in of the host platform: a multi-select reference field; clicking it opens the picker of the
// referenced rows, which in the stand-in is only logged.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MulBasedataEdit extends Control {
    private static final Log log = LogFactory.getLog(MulBasedataEdit.class);
    private String orgFuncId;

    public MulBasedataEdit(String key) {
        super(key);
    }

    public String getOrgFuncId() {
        return orgFuncId;
    }

    public void setOrgFuncId(String orgFuncId) {
        this.orgFuncId = orgFuncId;
    }

    public void click() {
        log.info("picker of " + getKey() + " opened for org function " + orgFuncId);
    }
}
