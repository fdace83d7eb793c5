/* Stand-in for the treasury base library: the stand-in has no permission service, so every stored org is authorized. */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class TmcOrgDataHelper {
    private TmcOrgDataHelper() {
    }

    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        return QueryServiceHelper.query("bos_org", "id", new QFilter[0]).stream().map(org -> org.getLong("id")).toList();
    }
}
