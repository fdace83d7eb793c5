/*
 * Builds test data and opens forms the way the host does, so each test calls seed and then adds
 * the contracts and rows it needs. seed clears DB before putting its org, currency, account and
 * three products. contract and rows build stored bills with entry rows, open, list and
 * listParameter wrap FormHost.open, and rowIds opens a shown list to read the pks it would hold.
 * date and assertAmount compare values in the types the form models return.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.DB;
import kd.bos.standin.FormHost;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.tmc.fbp.common.util.DateUtils;

/** Test data put into the stand-in database, and forms opened as the host opens them. */
public final class Fixture {
    private Fixture() {
    }

    /** Org 1, currency 1, account 1; products 1 finance lease, 2 sale-leaseback, 3 sale-leaseback not a sale. */
    public static void seed() {
        DB.clear();
        DB.put("bos_org", "id", 1, "name", "Org");
        DB.put("bd_currency", "id", 1, "name", "CNY");
        DB.put("bd_accountbanks", "id", 1, "name", "Acct", "org", 1, "currency", 1, "acctclassify", "B");
        String[] types = {"financelease", "leasebacksale", "leasebacknosale"};
        for (int i = 0; i < types.length; i++) {
            // i + 1 gives ids 1, 2, 3 in the order of types, which the tests rely on: 1 finance
            // lease, 2 sale-leaseback, 3 sale-leaseback not counted as a sale.
            DB.put("fl_finproduct", "id", i + 1, "name", types[i], "financeleasetype", types[i]);
        }
    }

    /** A stored lease contract; entries are given as DynamicObjectCollections. */
    public static Long contract(Object... namesAndValues) {
        // The names and values alternate as for DB.put; tests use the returned pk as a Long to
        // open, select or link the contract.
        return (Long) DB.put("fl_leasecontractbill", namesAndValues).getPkValue();
    }

    /** Entry rows, each given as names and values. */
    public static DynamicObjectCollection rows(Object[]... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection(null);
        for (Object[] namesAndValues : rows) {
            DynamicObject row = new DynamicObject();
            // Names and values alternate, so an array of odd length throws
            // ArrayIndexOutOfBoundsException when it reads namesAndValues[i + 1].
            for (int i = 0; i < namesAndValues.length; i += 2) {
                row.set((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            collection.add(row);
        }
        return collection;
    }

    public static FormView open(String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        // Tests pass null here to get a new, unsaved bill, and a stored pk to load one.
        parameter.setPkId(pk);
        return FormHost.open(parameter);
    }

    public static ListShowParameter listParameter(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    public static ListView list(String formId) {
        return (ListView) FormHost.open(listParameter(formId));
    }

    /** The pks of the rows a shown list holds when the host opens it. */
    public static List<Object> rowIds(FormShowParameter shownList) {
        // Opening the list through the host applies that list's filters, so the result shows which
        // rows a picker or list would offer, in its order.
        return ((ListView) FormHost.open(shownList)).rows.stream().map(DynamicObject::getPkValue).toList();
    }

    public static Date date(String text) {
        // The pattern matches the yyyy-MM-dd texts the tests post into date fields.
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }

    public static void assertAmount(String expected, Object actual) {
        // compareTo ignores scale, so "200" matches 200.00, which equals would reject; the cast
        // fails if actual is not a BigDecimal.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }
}
