/* Stand-in for the platform: a row selected in a list. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String name;
    private final String billNo;

    public ListSelectedRow(Object primaryKeyValue, String name, String billNo) {
        this.primaryKeyValue = primaryKeyValue;
        this.name = name;
        this.billNo = billNo;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getName() {
        return name;
    }

    public String getBillNo() {
        return billNo;
    }
}
