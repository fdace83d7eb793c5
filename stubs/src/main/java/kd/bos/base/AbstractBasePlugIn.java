/* Stand-in for the platform: the base of plug-ins of base-data and general forms. */
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugIn;

public abstract class AbstractBasePlugIn extends AbstractFormPlugIn {
}
