/*
 * Lists loan contracts of loan type "finlease" and adds an audited-status and isinit condition,
 * except when the list form id ends in "_init". Operations that need one contract are cancelled
 * when nothing is selected, and pushing a receipt is refused for finance-lease type contracts.
 * After a successful operation it opens the generated rent pay plan, triggers the fee share push,
 * or shows tracking views of rent payment bills or real asset cards for each selected contract.
 */
package kd.tmc.fl.formplugin.contractbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;
import kd.tmc.fl.business.helper.PayPlanUpdateHelper;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

public class LeaseContractList extends AbstractTmcBillBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        //过滤出融资租赁的贷款合同
        List<QFilter> qFilter = e.getQFilters();
        // Every list, including the init variant, shows only finance-lease loan contracts.
        qFilter.add(new QFilter("loantype", "=", "finlease"));

        // Form ids ending in "_init" get no extra filter; other lists also filter on audited
        // status and the isinit values "1" and "0".
        if (!getBillFormId().endsWith("_init")) {
            QFilter auditFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
            auditFilter.and("isinit", "=", "1");
            auditFilter.or("isinit", "=", "0");
            qFilter.add(auditFilter);
        }

    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        FormShowParameter formShowParameter = getView().getFormShowParameter();

        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonFilterColumn bizDateFilterCol = (CommonFilterColumn) filterColumnList.stream()
                .filter(filterCol -> StringUtils.equals(filterCol.getFieldName(), "startdate"))
                .findFirst().orElse(null);
        if (bizDateFilterCol != null) {
            // A caller can pass the custom parameter isquerydefault = "no" to clear the default of
            // the startdate quick filter, so the list opens without that date limit.
            String isquerydefault = (String) formShowParameter.getCustomParam("isquerydefault");
            if (null != isquerydefault && isquerydefault.equals("no")) {
                bizDateFilterCol.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        List<String> singleProcOps = Arrays.asList("rentpayplan", "pushrepayment", "pushreceipt", "addfee", "pushrealcard");
        // These operations act on a single contract; with no selected id they are cancelled
        // silently, without a message.
        if (singleProcOps.contains(operateKey) && EmptyUtil.isEmpty(super.getSelectedId())) {
            args.setCancel(true);
            return;
        }

        if (StringUtils.equals(operateKey, "pushreceipt")) {
            Long selectedId = super.getSelectedId();
            if (PayPlanUpdateHelper.isFinLeaseTypeContract(selectedId)) {
                this.getView().showTipNotification(FlFormResourceEnum.LeaseContractList_0.loadKDString());
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        OperationResult operateResult = args.getOperationResult();
        // Follow-up actions run only when the operation returned a result and succeeded.
        if ((operateResult == null) || !operateResult.isSuccess()){
            return;
        }

        switch(operateKey){
            case "rentpayplan":
                // Only the first successful primary key is opened as a pay plan bill.
                Object selectId = operateResult.getSuccessPkIds().get(0);
                openRentPlan(selectId);
                break;
            case "feeshare":
                Long contractId = getSelectedId();
                if (EmptyUtil.isEmpty(contractId)){
                    return;
                }

                // Fee share first checks that a contract is selected, then starts the separate
                // pushfeeshare operation.
                getView().invokeOperation("pushfeeshare");
                break;
            case "trackrepay":
                trackRePay(operateResult.getSuccessPkIds());
                break;
            case "trackrealcard":
                trackRealCard(operateResult.getSuccessPkIds());
                break;
            default:
                break;

        }
    }

    /**
     * Finds rent payment bills whose loancontractbill is one of the given contracts and groups
     * their ids by contract. One tracking view opens for each contract that has bills. A single
     * tip is shown when none of the contracts has any.
     */
    private void trackRePay(List<Object> ids) {
        DynamicObjectCollection rentPayBills = QueryServiceHelper.query("fl_rentpaybill",
                "id,loancontractbill",
                new QFilter[]{new QFilter("loancontractbill", "in", ids)});
        if (EmptyUtil.isEmpty(rentPayBills)) {
            this.getView().showTipNotification(FlFormResourceEnum.LeaseContractList_1.loadKDString());
            return;
        }
        Map<Object, List<Long>> dataMap = rentPayBills.stream()
                .collect(Collectors.groupingBy(v -> v.get("loancontractbill"), Collectors.mapping(r -> r.getLong("id"), Collectors.toList())));
        for (Object id : ids) {
            List<Long> rentPayIds = dataMap.get(id);
            if (EmptyUtil.isNoEmpty(rentPayIds)) {
                List<Tuple<String, List<Long>>> billTuple = new ArrayList<>();
                billTuple.add(Tuple.create("fl_rentpaybill", rentPayIds));
                TmcBotpHelper.showTrackParameter(billTuple, getView());
            }
        }
    }


    private void trackRealCard(List<Object> ids) {
        DynamicObjectCollection contractBills = QueryServiceHelper.query("fl_leasecontractbill",
                "id,leaseholdid",
                new QFilter[]{new QFilter("ID", "in", ids), new QFilter("leaseholdid", ">", 0)});
        // Maps each contract with a leaseholdid greater than zero to that leasehold id; the
        // fallback below uses it.
        Map<Object, Long> contractMap = contractBills.stream()
                .collect(Collectors.toMap(v -> v.get("ID"), r -> r.getLong("leaseholdid")));
        DynamicObjectCollection realCards = QueryServiceHelper.query("fa_card_real",
                "id,srcbillid",
                new QFilter[]{new QFilter("srcbillid", "in", ids)});
        Map<Object, List<Long>> dataMap = realCards.stream()
                .collect(Collectors.groupingBy(v -> v.get("srcbillid"), Collectors.mapping(r -> r.getLong("ID"), Collectors.toList())));
        for (Object id : ids) {
            // Real cards whose source bill is the contract come first. Only when there are none
            // does the contract's own leasehold id stand in. getOrDefault returns a new list here,
            // so adding to it leaves dataMap unchanged.
            List<Long> realCardIds = dataMap.getOrDefault(id, new ArrayList<>());
            if (EmptyUtil.isEmpty(realCardIds) && null != contractMap.get(id)) {
                realCardIds.add(contractMap.get(id));
            }
            List<Tuple<String, List<Long>>> billTuple = new ArrayList<>();
            if (EmptyUtil.isNoEmpty(realCardIds)) {
                billTuple.add(Tuple.create("fa_card_real", realCardIds));
            }
            // A tracking view is shown for every id, even when the tuple list is empty.
            TmcBotpHelper.showTrackParameter(billTuple, getView());
        }
    }

    private void openRentPlan(Object selectId) {
        // Opens the pay plan bill for editing in a new main tab.
        BillShowParameter sp = new BillShowParameter();
        sp.setPkId(selectId);
        sp.setStatus(OperationStatus.EDIT);
        sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        sp.setFormId("fl_payplanbill");
        this.getView().showForm(sp);
    }
}
