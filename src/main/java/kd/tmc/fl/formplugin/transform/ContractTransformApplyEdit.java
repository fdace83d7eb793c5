/*
 * Fills a lease contract transform application from a chosen lease contract and keeps its dates
 * and leased-asset fields consistent. Opening the form with a contract id, or changing
 * loancontractbill, runs initByLoanContract, which loads the contract and copies its leasehold
 * header fields, its lease info rows and its rent plan rows, or clears them when no contract is
 * set. Clicks on the four leasehold fields open a list whose close callback carries the field key
 * as action id, so closedCallBack writes the chosen name and id back to that field, either in the
 * header or in the current lease info row. Term and end date are checked before postback and each
 * is recalculated from the other and the start date.
 */
package kd.tmc.fl.formplugin.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.FinanceLeaseTypeEnum;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

public class ContractTransformApplyEdit extends AbstractBasePlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These four keys must match those handled in click and the clickFields list in
        // closedCallBack, or a picker opens without its result being written back.
        this.addClickListeners("leaseholdtype", "leasehold", "l_leaseholdtype", "l_leasehold");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // When the caller passes a contract id in this custom parameter, the new bill is prefilled
        // from that contract; without it the form starts with no contract data.
        Object loanContractBillId = customParams.get("loancontractbill");
        if (EmptyUtil.isNoEmpty(loanContractBillId)) {
            this.initByLoanContract(loanContractBillId);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The repurchase enablement is decided only here, on each data bind; propertyChanged has
        // no case for finproduct.
        finProductChgEvt();
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // Only term and enddate are checked; a cancelled postback leaves the model value
        // unchanged.
        if (StringUtils.equals(key, "term")) {
            // 期限
            this.checkTerm(e);
        } else if (StringUtils.equals(key, "enddate")) {
            // 到期日
            this.checkEndDate(e);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        // The row index comes from the first entry of the change set and is used only by the lease
        // info row cases; header cases ignore it.
        int rowIdx = e.getChangeSet()[0].getRowIndex();
        switch (propName) {
            // 到期日
            case "enddate":
                this.endDateChgEvt();
                break;
            // 期限
            case "term":
                this.termChgEvt();
                break;
            // 融资合同
            case "loancontractbill":
                // Passing null makes initByLoanContract read the newly set contract from the
                // model, so clearing the contract also clears the copied data.
                this.initByLoanContract(null);
                break;
            case "leaseholdtype":
                // 标的物类型
                this.getModel().setValue("leasehold", "");
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "leaseholdtypeid", 0);
                break;
            case "leasehold":
                // 标的物
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "leaseholdid", 0);
                break;
            case "l_leaseholdtype":
                // 租赁物类别
                this.getModel().setValue("l_leasehold", "", rowIdx);
                // Same reset as the header case, applied to the row that changed.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "l_leaseholdtypeid", 0, rowIdx);
                break;
            case "l_leasehold":
                // 租赁物
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "l_leaseholdid", 0, rowIdx);
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Header and row variants share one picker; the key travels with the callback so the
        // result lands in the field that was clicked.
        if (StringUtils.equals(key, "leaseholdtype") || StringUtils.equals(key, "l_leaseholdtype")) {
            this.showLeaseholdTypeList(key);
        } else if (StringUtils.equals(key, "leasehold") || StringUtils.equals(key, "l_leasehold")) {
            this.showLeaseholdList(key);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);

        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        List<String> clickFields = Arrays.asList("leaseholdtype", "leasehold", "l_leaseholdtype", "l_leasehold");
        // Nothing happens when the list is closed without a selection; with several rows selected
        // only the first is used.
        if (EmptyUtil.isNoEmpty(returnData) && clickFields.contains(actionId)) {
            ListSelectedRowCollection selected = (ListSelectedRowCollection) event.getReturnData();
            String selectName = selected.get(0).getName();
            Object selectId = selected.get(0).getPrimaryKeyValue();
            if (StringUtils.equals(actionId, "leaseholdtype") || StringUtils.equals(actionId, "leasehold")) {
                // The name is written with setValue first, which runs propertyChanged and resets
                // the matching id to 0; the real id is written only after that, so swapping these
                // two steps would leave the id at 0.
                this.getModel().setValue(actionId, selectName);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), actionId + "id", selectId);
            } else if (StringUtils.equals(actionId, "l_leaseholdtype") || StringUtils.equals(actionId, "l_leasehold")) {
                // The row written is the lease info entry's current row at the time the list
                // closes.
                int rowIdx = this.getModel().getEntryCurrentRowIndex("entry_leaseinfo");
                this.getModel().setValue(actionId, selectName, rowIdx);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), actionId + "id", selectId, rowIdx);
            }
            if (StringUtils.equals(actionId, "leasehold")) {
                // 标的物
                DynamicObject realCard = QueryServiceHelper.queryOne("fa_card_real_base",
                        "assetamount,unit", new QFilter[]{new QFilter("id", "=", selectId)});
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "assetcount",
                        realCard.get("assetamount"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "unit", realCard.get("unit"));

            } else if (StringUtils.equals(actionId, "l_leasehold")) {
                // 租赁物
                // 数量 计量单位
                int rowIdx = this.getModel().getEntryCurrentRowIndex("entry_leaseinfo");
                // Same copy for the current lease info row, into l_assetcount and l_unit.
                DynamicObject realCard = QueryServiceHelper.queryOne("fa_card_real_base",
                        "assetamount,unit", new QFilter[]{new QFilter("id", "=", selectId)});
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "l_assetcount",
                        realCard.get("assetamount"), rowIdx);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "l_unit", realCard.get("unit"), rowIdx);
            }
        }
    }

    private void checkTerm(BeforeFieldPostBackEvent e) {
        Object value = e.getValue();
        // TermHelper.isRightFormat decides whether the typed term is valid; on failure the
        // postback is cancelled and updateView redraws the field with the value still held by the
        // model.
        if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
            e.setCancel(true);
            this.getView().updateView("term");
        }
    }

    private void checkEndDate(BeforeFieldPostBackEvent e) {
        Object value = e.getValue();
        Date startDate = (Date) this.getModel().getValue("startdate");
        // An empty end date, or a missing start date, is accepted without any check.
        if (EmptyUtil.isEmpty(value) || EmptyUtil.isEmpty(startDate)) {
            return;
        }
        DateEdit dateEdit = this.getControl("enddate");
        // The posted value is text in the control's display format, so it is parsed with that same
        // format string before comparing.
        String fmtStr = dateEdit.getFormatString();
        Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
        // after is strict, so an end date equal to the start date passes, while an end date one
        // day before the start date is rejected with an error.
        if (startDate.after(endDate)) {
            e.setCancel(true);
            this.getView().showErrorNotification(FlFormResourceEnum.ContractTransformApplyEdit_0.loadKDString());
            this.getView().updateView("enddate");
        }
    }

    private void endDateChgEvt() {
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        String term = "";
        if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(endDate)) {
            // Term is derived from the two dates by DateUtils.getDiff_ymd; if either date is
            // missing, term is set to an empty string.
            term = DateUtils.getDiff_ymd(startDate, endDate);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", term);
    }

    private void termChgEvt() {
        Date startDate = (Date) this.getModel().getValue("startdate");
        String term = (String) this.getModel().getValue("term");
        Date endDate = null;
        if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(term)) {
            // End date is derived by adding the term to the start date; if either is missing,
            // enddate is set to null.
            endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", endDate);
    }

    private void initByLoanContract(Object contractId) {
        // With no id given, the contract currently selected on the form is used; if none is
        // selected either, the copied data is cleared.
        if (EmptyUtil.isEmpty(contractId)) {
            DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
            contractId = EmptyUtil.isNoEmpty(contractBill) ? contractBill.getPkValue() : null;
        }
        if (EmptyUtil.isNoEmpty(contractId)) {
            // The full fl_leasecontractbill record is loaded so its entries can be copied.
            DynamicObject contractBill = BusinessDataServiceHelper.loadSingle(contractId, "fl_leasecontractbill");
            this.fillLeaseHoldInfo(contractBill);
            this.fillLeaseHoldEntryInfo(contractBill);
            this.fillPayPlanEntry(contractBill);
        } else {
            this.clearContractInfo();
        }
    }

    private void fillLeaseHoldEntryInfo(DynamicObject contractBill) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are deleted inside beginInit/endInit so the contract's rows replace them
        // instead of being appended.
        model.beginInit();
        model.deleteEntryData("entry_leaseinfo");
        DynamicObjectCollection entry = contractBill.getDynamicObjectCollection("entry_leaseinfo");
        if (EmptyUtil.isNoEmpty(entry)) {
            TableValueSetter vs = new TableValueSetter();
            // 只复制本单分录中也存在的字段
            DataEntityPropertyCollection properties = entry.getDynamicObjectType().getProperties();
            List<String> fieldNames = new ArrayList<>(16);
            DataEntityPropertyCollection modelProperties = model.getEntryEntity("entry_leaseinfo").getDynamicObjectType().getProperties();
            for (IDataEntityProperty property : properties) {
                String name = property.getName();
                boolean inModelEntry = modelProperties.stream().filter((p) -> name.equals(p.getName())).count() > 0;
                if (!"id".equals(name) && !"multilanguagetext".equals(name) && inModelEntry) {
                    // fieldNames keeps the names in the same order as the setter's fields, so each
                    // row's values line up with their columns.
                    vs.addField(name);
                    fieldNames.add(name);
                }
            }
            for (DynamicObject dynamicObject : entry) {
                List<Object> rowValues = new ArrayList<>(16);
                for (String key : fieldNames) {
                    if (!"id".equals(key)) {
                        // Values are read from each contract row in fieldNames order, matching the
                        // field order registered above.
                        rowValues.add(dynamicObject.get(key));
                    }
                }
                vs.addRow(rowValues.toArray());
            }
            model.batchCreateNewEntryRow("entry_leaseinfo", vs);
        }
        model.endInit();
        this.getView().updateView("entry_leaseinfo");
        // Reset after copying, so filling from the contract does not count as an unsaved user
        // edit.
        model.setDataChanged(false);
    }

    private void clearContractInfo() {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("leaseholdtype", null);
        valueMap.put("leaseholdtypeid", null);
        valueMap.put("leasehold", null);
        valueMap.put("leaseholdid", null);
        valueMap.put("repurchaseamt", null);
        valueMap.put("assetcount", null);
        valueMap.put("unit", null);
        valueMap.put("repurchase", null);
        valueMap.put("issyncdraw", null);
        valueMap.put("address", null);
        // Header leasehold fields are set to null through the helper that does not mark data as
        // changed, then both copied entries are emptied.
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), valueMap);
        this.getModel().deleteEntryData("entry_leaseinfo");
        this.getModel().deleteEntryData("entry_rentplan");
        this.getModel().setDataChanged(false);
    }

    private void fillLeaseHoldInfo(DynamicObject contractBill) {
        Map<String, Object> valueMap = new LinkedHashMap<>();
        valueMap.put("leaseholdtype", contractBill.get("leaseholdtype"));
        valueMap.put("leaseholdtypeid", contractBill.get("leaseholdtypeid"));
        valueMap.put("leasehold", contractBill.get("leasehold"));
        valueMap.put("leaseholdid", contractBill.get("leaseholdid"));
        valueMap.put("repurchaseamt", contractBill.get("repurchaseamt"));
        valueMap.put("assetcount", contractBill.get("assetcount"));
        valueMap.put("unit", contractBill.get("unit"));
        valueMap.put("repurchase", contractBill.get("repurchase"));
        valueMap.put("issyncdraw", contractBill.get("issyncdraw"));
        valueMap.put("address", contractBill.get("address"));
        // Copies the contract's header leasehold values, including address, into the same-named
        // fields here.
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), valueMap);
    }

    private void fillPayPlanEntry(DynamicObject contractBill) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        DynamicObjectCollection planEntry = contractBill.getDynamicObjectCollection("entry_rentplan");

        TableValueSetter vs = this.getTableValueSetter();
        for (DynamicObject entry : planEntry) {
            DynamicObject payAcct = entry.getDynamicObject("payacct");
            // Values must follow the field order set in getTableValueSetter; payacct is passed as
            // its primary key, or null when the row has none, and executestatus as a string.
            vs.addRow(new Object[]{
                    entry.get("paydate"), entry.get("startrevdate"), entry.get("endrevdate"),
                    entry.get("rentamt"), entry.get("principal"), entry.get("intamt"),
                    entry.get("taxrate"), entry.get("taxamt"), entry.get("excludetaxamt"),
                    entry.get("residueamt"), payAcct == null ? null : payAcct.getPkValue(),
                    entry.getString("executestatus"), entry.get("notes")});
        }
        model.beginInit();
        model.deleteEntryData("entry_rentplan");
        // Rows are created in one batch inside beginInit/endInit, then the grid is redrawn and the
        // dirty flag reset as for the lease info entry.
        model.batchCreateNewEntryRow("entry_rentplan", vs);
        model.endInit();
        this.getView().updateView("entry_rentplan");
        model.setDataChanged(false);
    }

    private TableValueSetter getTableValueSetter() {
        // The order of these fields fixes the position of each value in the rows built by
        // fillPayPlanEntry; adding or moving a field requires the same change there.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("paydate");
        vs.addField("startrevdate");
        vs.addField("endrevdate");
        vs.addField("rentamt");
        vs.addField("principal");
        vs.addField("intamt");
        vs.addField("taxrate");
        vs.addField("taxamt");
        vs.addField("excludetaxamt");
        vs.addField("residueamt");
        vs.addField("payacct");
        vs.addField("executestatus");
        vs.addField("notes");
        return vs;
    }

    /**
     * 标的物类型
     */
    private void showLeaseholdTypeList(String key) {
        ListShowParameter showParam = ShowFormHelper.createShowListForm("fa_assetcategory",
                false, 2, true);
        // The clicked key becomes the callback action id, which closedCallBack uses to find the
        // target field.
        showParam.setCloseCallBack(new CloseCallBack(this, key));
        // Preselects the category already chosen, read from the hidden id field that belongs to
        // key.
        showParam.setSelectedRow(this.getModel().getValue(key + "id"));
        // Only audited categories whose enable flag is "1" are offered, limited to the form's org
        // as use org when one is set.
        QFilter filter = new QFilter("status", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("enable", "=", "1");
        showParam.getListFilterParameter().getQFilters().add(filter);
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            showParam.setUseOrgId(org.getLong("ID"));
        }
        this.getView().showForm(showParam);
    }

    /**
     * 标的物
     */
    private void showLeaseholdList(String key) {
        ListShowParameter showParam = ShowFormHelper.createShowListForm("fa_card_real_base",
                false, 2, true);
        showParam.setCloseCallBack(new CloseCallBack(this, key));
        // Only audited asset cards are listed, narrowed to the chosen category and the form's org
        // when these are set.
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        //过滤条件：资产类别
        Object leaseholdTypeId = this.getModel().getValue("leaseholdtypeid");
        Object leaseHoldId = this.getModel().getValue(key + "id");
        // For a row picker, the category filter and the preselected card come from the current
        // lease info row rather than the header.
        if (StringUtils.equals(key, "l_leasehold")) {
            int rowIdx = this.getModel().getEntryCurrentRowIndex("entry_leaseinfo");
            leaseholdTypeId = this.getModel().getValue("l_leaseholdtypeid", rowIdx);
            leaseHoldId = this.getModel().getValue(key + "id", rowIdx);
        }
        if (EmptyUtil.isNoEmpty(leaseholdTypeId)) {
            filter.and("assetcat", "=", leaseholdTypeId);
        }
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            filter.and("org", "=", org.getPkValue());
        }
        showParam.getListFilterParameter().getQFilters().add(filter);
        showParam.setSelectedRow(leaseHoldId);
        this.getView().showForm(showParam);
    }

    private void finProductChgEvt() {
        // When the financing product's lease type counts as leaseback without sale, repurchase is
        // disabled, otherwise it is enabled; with no product set, the field is left as it is.
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        if (EmptyUtil.isNoEmpty(finProduct)) {
            String finLeaseType = finProduct.getString("financeleasetype");
            boolean isLeaseBackNoSale = FinanceLeaseTypeEnum.isLeaseBackNoSale(finLeaseType);
            this.getView().setEnable(!isLeaseBackNoSale, "repurchase");
        }
    }
}
