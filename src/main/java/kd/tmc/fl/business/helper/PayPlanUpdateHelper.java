/*
 * Pay plan rules that several lease contract forms share.
 */
package kd.tmc.fl.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.FinanceLeaseTypeEnum;

public class PayPlanUpdateHelper {

    /**
     * True when the contract's finance product is of the finance-lease type; a contract not yet
     * stored, or one without a product, is not.
     */
    public static boolean isFinLeaseTypeContract(Object contractId) {
        if (EmptyUtil.isEmpty(contractId)) {
            return false;
        }
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(contractId, "fl_leasecontractbill");
        DynamicObject finProduct = contract == null ? null : contract.getDynamicObject("finproduct");
        return finProduct != null && FinanceLeaseTypeEnum.isFinanceLease(finProduct.getString("financeleasetype"));
    }
}
