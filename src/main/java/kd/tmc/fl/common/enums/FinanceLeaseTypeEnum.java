/*
 * The business type of a finance product: a finance lease, a sale-leaseback counted as a sale,
 * or a sale-leaseback not counted as a sale.
 */
package kd.tmc.fl.common.enums;

public enum FinanceLeaseTypeEnum {
    FINANCE_LEASE("financelease"),
    LEASE_BACK_SALE("leasebacksale"),
    LEASE_BACK_NO_SALE("leasebacknosale");

    private final String value;

    FinanceLeaseTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isFinanceLease(String value) {
        return FINANCE_LEASE.value.equals(value);
    }

    public static boolean isLeaseBackNoSale(String value) {
        return LEASE_BACK_NO_SALE.value.equals(value);
    }
}
