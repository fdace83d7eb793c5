/* Stand-in for the platform: the base of plug-ins of bill forms. */
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugIn;

public abstract class AbstractBillPlugIn extends AbstractFormPlugIn {
}
