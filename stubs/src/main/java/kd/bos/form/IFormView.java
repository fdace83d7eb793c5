/* Stand-in for the platform: the screen of an open form, as the plug-ins see it. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    String getEntityId();

    IDataModel getModel();

    void showTipNotification(String text);

    void showErrorNotification(String text);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    OperationResult invokeOperation(String operateKey);

    Control getControl(String key);

    PageCache getPageCache();
}
