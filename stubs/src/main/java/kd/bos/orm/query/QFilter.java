/*
 * Stand-in for the platform: a filter on stored rows. A chain reads as SQL does: AND binds tighter
 * than OR, so it is held as OR-groups of AND-ed parts; a filter passed to and(QFilter) is one part.
 * A dotted field name (currency.fbasedataid.id) reads the pk of its first reference.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<List<QFilter>> groups = new ArrayList<>();
    private String field;
    private String cp;
    private Object value;

    public QFilter(String field, String cp, Object value) {
        QFilter condition = new QFilter();
        condition.field = field;
        condition.cp = cp;
        condition.value = value;
        groups.add(new ArrayList<>(List.of(condition)));
    }

    private QFilter() {
    }

    public QFilter and(String field, String cp, Object value) {
        return and(new QFilter(field, cp, value));
    }

    public QFilter and(QFilter filter) {
        groups.get(groups.size() - 1).add(filter);
        return this;
    }

    public QFilter or(String field, String cp, Object value) {
        groups.add(new ArrayList<>(List.of(new QFilter(field, cp, value))));
        return this;
    }

    /** Host: whether a stored row passes. */
    public boolean test(DynamicObject row) {
        if (field == null) {
            return groups.stream().anyMatch(group -> group.stream().allMatch(part -> part.test(row)));
        }
        Object actual = row.get(field.split("\\.")[0]);
        if (actual instanceof DynamicObject ref) {
            actual = ref.getPkValue();
        }
        // Only =, !=, > and in are evaluated here, and any other operator throws; the platform's
        // QFilter also accepts operators such as <, >= and like.
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case ">":
                return actual != null && new BigDecimal(actual.toString()).compareTo(new BigDecimal(value.toString())) > 0;
            case "in":
                final Object found = actual;
                // An in value must be a Collection in this stub, and an array fails with a
                // ClassCastException; the platform's QFilter also accepts arrays.
                return ((Collection<?>) value).stream().anyMatch(v -> same(found, v));
            default:
                throw new IllegalArgumentException("unknown operator: " + cp);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return String.valueOf(flag(a)).equals(String.valueOf(flag(b)));
    }

    private static Object flag(Object v) {
        return v instanceof Boolean b ? (b ? "1" : "0") : v;
    }

    @Override
    public String toString() {
        if (field != null) {
            return field + " " + cp + " " + value;
        }
        return groups.stream().map(group -> group.stream()
                        .map(part -> part.groups.size() > 1 ? "(" + part + ")" : part.toString())
                        .collect(Collectors.joining(" AND ")))
                .collect(Collectors.joining(" OR "));
    }
}
