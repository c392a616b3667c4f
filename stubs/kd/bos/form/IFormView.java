// Stand-in of the host platform: an open form, as its plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IFormView getParentView();

    <T extends Control> T getControl(String key);

    void showSuccessNotification(String message);

    void sendFormAction(IFormView view);

    void close();
}
