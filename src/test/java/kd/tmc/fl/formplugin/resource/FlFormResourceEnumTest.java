/*
 * Checks that resource texts come back as their default Chinese text, with the given argument
 * filled into a formatted one.
 */
package kd.tmc.fl.formplugin.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FlFormResourceEnumTest {

    @Test
    void loadsPlainAndFormattedTexts() {
        assertEquals("没有关联数据。", FlFormResourceEnum.LeaseContractList_1.loadKDString());
        assertEquals("计算失败，异常信息：timeout", FlFormResourceEnum.LeaseFeeShareEdit_2.loadKDString("timeout"));
    }
}
