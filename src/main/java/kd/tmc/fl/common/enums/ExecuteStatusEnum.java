/*
 * The execute status of a rent plan row: unexecuted until its rent is paid, then executed.
 */
package kd.tmc.fl.common.enums;

public enum ExecuteStatusEnum {
    UNEXECUTED("unexecuted"),
    EXECUTED("executed");

    private final String value;

    ExecuteStatusEnum(String value) {
        this.value = value;
    }

    public static boolean isExecuted(String value) {
        return EXECUTED.value.equals(value);
    }

    public static boolean isUnExecuted(String value) {
        return UNEXECUTED.value.equals(value);
    }
}
