/* Stand-in for the treasury base library: terms written as NyNmNd (years, months, days). */
package kd.tmc.fbp.common.helper;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public final class TermHelper {
    private static final Pattern TERM = Pattern.compile("(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)d)?");

    private TermHelper() {
    }

    /** True for an empty term or one with at least one part; else a tip and false. */
    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        if (EmptyUtil.isEmpty(term) || TERM.matcher(term).matches()) {
            return true;
        }
        view.showTipNotification("Write the term as years, months and days, such as 1y6m or 90d.");
        return false;
    }

    /** The base date plus the term. */
    public static Date getDateByBaseDate4ymd(String term, Date base) {
        Matcher parts = TERM.matcher(term);
        if (!parts.matches()) {
            throw new IllegalArgumentException("not a term: " + term);
        }
        return DateUtils.toDate(DateUtils.toLocalDate(base).plusYears(part(parts, 1)).plusMonths(part(parts, 2))
                .plusDays(part(parts, 3)));
    }

    private static long part(Matcher parts, int group) {
        return parts.group(group) == null ? 0 : Long.parseLong(parts.group(group));
    }
}
