/* Stand-in for the treasury base library: shows the tracking form of linked bills, one custom parameter an entity. */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public final class TmcBotpHelper {
    private TmcBotpHelper() {
    }

    public static void showTrackParameter(List<Tuple<String, List<Long>>> bills, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("botp_track");
        bills.forEach(bill -> parameter.setCustomParam(bill.item1, bill.item2));
        view.showForm(parameter);
    }
}
