/*
 * Holds the user-facing messages for lease contract, rent plan, import, card conversion and
 * fee-share forms as enum constants. Each constant wraps a LangBridge built from default Chinese
 * text, a resource key and a null third argument. Callers get the text through loadKDString, and
 * pass arguments when the text has format placeholders.
 */
package kd.tmc.fl.formplugin.resource;

public enum FlFormResourceEnum {

    /**
     * 业务文案
     */
    //列表操作报错信息-融资租赁品种
    LeaseContractList_0(new LangBridge("融资租赁品种的“业务分类”为“售后租回”时，方可操作“售后租回回款”。", "LeaseContractList_0", null)),
    //列表操作报错信息-合同
    LeaseContractList_1(new LangBridge("没有关联数据。", "LeaseContractList_1", null)),
    //合同提交校验1
    LeaseContractEdit_0(new LangBridge("留购价款应小于租赁本金。", "LeaseContractSubmitValidator_1", null)),
    //租金计划表编辑
    RentPlanBillEdit_4(new LangBridge("“受益期始”的日期应满足条件：不早于合同的“租赁开始日”，且不晚于合同的“租赁结束日”。。", "RentPlanBillEdit_4", null)),
    RentPlanBillEdit_5(new LangBridge("“受益期始”的日期应晚于上一行的“受益期止”的日期。", "RentPlanBillEdit_5", null)),
    RentPlanBillEdit_6(new LangBridge("“受益期始”的日期应早于当前行的“受益期止”的日期。", "RentPlanBillEdit_6", null)),
    RentPlanBillEdit_7(new LangBridge("“受益期止”的日期应满足条件：不早于合同的“租赁开始日”，且不晚于合同的“租赁结束日”。", "RentPlanBillEdit_7", null)),
    RentPlanBillEdit_8(new LangBridge("“受益期止”的日期应晚于当前行“受益期始”的日期。", "RentPlanBillEdit_8", null)),
    RentPlanBillEdit_10(new LangBridge("“受益期止”的日期应早于下一行的“受益期始”日期。", "RentPlanBillEdit_10", null)),
    RentPlanBillEdit_11(new LangBridge("本期支付本金之和应小于或等于合同租赁本金。", "RentPlanBillEdit_11", null)),
    RentPlanBillEdit_12(new LangBridge("本期支付利息应小于或等于本期支付租金。", "RentPlanBillEdit_12", null)),
    RentPlanBillEdit_13(new LangBridge("利息税额应小于或等于本期支付利息。", "RentPlanBillEdit_13", null)),
    RentPlanBillEdit_14(new LangBridge("本期支付本金应小于或等于本期支付租金。", "RentPlanBillEdit_14", null)),
    RentPlanBillEdit_16(new LangBridge("请先录入租赁开始日。", "RentPlanBillEdit_16", null)),
    RentPlanBillEdit_17(new LangBridge("请先录入租赁结束日。", "RentPlanBillEdit_17", null)),
    RentPlanBillEdit_18(new LangBridge("计划已执行，不能删除。", "RentPlanBillEdit_18", null)),
    RentPlanBillEdit_19(new LangBridge("请先选择“承租人”。", "RentPlanBillEdit_19", null)),
    RentPlanBillEdit_20(new LangBridge("请先选择币种。", "RentPlanBillEdit_20", null)),

    //生成租金计划表-导入
    RentPlanBillImportPlugin_0(new LangBridge("导入后会覆盖所有未执行记录，请谨慎操作。", "RentPlanBillImportPlugin_0", null)),

    //融资租赁合同生成实物卡片
    LeaseContract2RealCardConvertPlugin_0(new LangBridge("无法生成实物卡片。", "LeaseContract2RealCardConvertPlugin_0", null)),
    //分摊页面操作
    LeaseFeeShareEdit_0(new LangBridge("将清空所有的摊销调整。", "LeaseFeeShareEdit_0", null)),
    LeaseFeeShareEdit_1(new LangBridge("未进行摊销调整。", "LeaseFeeShareEdit_1", null)),
    /**
     * This text and LeaseContractInitEdit_0 contain placeholders, so they are meant for the
     * varargs loadKDString; the no-argument form would leave the placeholder in the text.
     */
    LeaseFeeShareEdit_2(new LangBridge("计算失败，异常信息：%s", "LeaseFeeShareEdit_2", null)),
    LeaseFeeShareEdit_3(new LangBridge("计算成功。", "LeaseFeeShareEdit_3", null)),
    //合同期初化
    LeaseContractInitEdit_0(new LangBridge("“支付日期”在“%1$s”之前的租金支付计划记录，状态应是“已执行”。", "LeaseContractInitEdit_0", null)),
    //转开申请单
    ContractTransformApplyEdit_0(new LangBridge("租赁结束日应晚于租赁开始日。", "ContractTransformApplyEdit_0", null)),;


    /**
     * Assigned once per constant by the constructor and never reassigned, so every lookup for a
     * constant goes through the same bridge.
     */
    private LangBridge bridge;

    FlFormResourceEnum(LangBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Returns the bridge text as is, with no formatting, so any placeholder stays in the result.
     */
    public String loadKDString() {
        return bridge.loadKDString();
    }

    /**
     * Formats the loaded text with String.format. For example, LeaseFeeShareEdit_2 with the
     * argument "timeout" gives the message ending in "timeout". Extra arguments are ignored, but
     * too few throw MissingFormatArgumentException.
     */
    public String loadKDString(Object... args) {
        return String.format(bridge.loadKDString(), args);
    }


}
