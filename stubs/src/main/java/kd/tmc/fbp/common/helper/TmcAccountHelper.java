/* Stand-in for the treasury base library: the filter on bank accounts of an org. */
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public final class TmcAccountHelper {
    private TmcAccountHelper() {
    }

    public static QFilter getAccountBankFilterByOrg(long orgId) {
        return new QFilter("org", "=", orgId);
    }
}
