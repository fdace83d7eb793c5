/*
 * Runs the lease contract edit form. On load it fills the debtor from the organisation, applies
 * the finance product's rules to the draw and repurchase fields, and fills the display-only rent
 * totals. Later field changes go through propertyChanged to the same private handlers, which call
 * each other in turn: finProductChgEvt calls isSyncDrawChgEvt, which calls endDateChgEvt. The
 * leasehold type and leasehold fields, in the header and in the entry_leaseinfo rows, open list
 * pickers whose action id is the field key. closedCallBack then writes the chosen name into the
 * field and the primary key into the matching "…id" field. Derived values mostly go through
 * setValWithoutPropChgEvt, so they do not start propertyChanged again.
 */
package kd.tmc.fl.formplugin.contractbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.business.helper.PayPlanUpdateHelper;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;
import kd.tmc.fl.common.enums.FinanceLeaseTypeEnum;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

public class LeaseContractEdit extends AbstractBillPlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These four keys are also used as callback action ids in the pickers, so closedCallBack
        // can tell which field a returned selection belongs to.
        this.addClickListeners("leaseholdtype", "leasehold", "l_leaseholdtype", "l_leasehold");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Order matters: debtor comes first, then the product rules with fromAfterBindData true,
        // so a saved bill keeps its stored repurchase value. setDynamicField comes last because it
        // clears the data-changed flag after all load-time writes.
        this.orgChgEvt();
        this.finProductChgEvt(true);
        this.setDynamicField();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        // Only the first change set entry is read; the row index matters only for the l_ entry
        // fields, header fields ignore it.
        int rowIdx = e.getChangeSet()[0].getRowIndex();
        switch (propName) {
            case "finproduct":
                this.finProductChgEvt(false);
                break;
            case "org":
                this.orgChgEvt();
                break;
            case "leaseholdtype": //承租物类型
                // Clearing the leasehold name fires this handler again for "leasehold", which
                // zeroes leaseholdid, so a leasehold from another asset category does not stay
                // selected.
                getModel().setValue("leasehold", "");
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "leaseholdtypeid", 0);
                break;
            case "leasehold": //承租物
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "leaseholdid", 0);
                break;
            case "l_leaseholdtype": //分录承租物类型
                // Same cascade per row: clearing l_leasehold in this row re-enters the handler and
                // zeroes that row's l_leaseholdid.
                getModel().setValue("l_leasehold", "", rowIdx);
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "l_leaseholdtypeid", 0, rowIdx);
                break;
            case "l_leasehold": //分录承租物
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "l_leaseholdid", 0, rowIdx);
                break;
            case "amount":
                this.amountChgEvt();
                break;
            case "drawway":
            case "issyncdraw":
                // Passing false skips the load-only copy of currency and dates inside
                // isSyncDrawChgEvt.
                this.isSyncDrawChgEvt(false);
                break;
            case "enddate":
            case "term":
                // A term change goes through the same path, which copies enddate into expiredate
                // when sync draw is on.
                this.endDateChgEvt();
                break;
            case "endrevdate":
                this.endRevDateChgEvt();
                break;
            case "startdate":
                this.startDateChgEvt();
                break;
            case "startinterestrate":
                // A zero starting rate clears both overdue-rate fields, so neither a floating
                // ratio nor a fixed overdue rate is kept without a base rate.
                boolean isNot0Rate = BigDecimal.ZERO.compareTo((BigDecimal)this.getModel().getValue("startinterestrate")) != 0;
                if (!isNot0Rate) {
                    this.getModel().setValue("floatingratio", null);
                    this.getModel().setValue("overrate", null);
                }
                break;
            case "overratetype":
                // The overdue rate is kept in only one form: "percent" keeps floatingratio and
                // clears overrate, and any other value keeps overrate and clears floatingratio.
                String overRateType = (String) e.getChangeSet()[0].getNewValue();
                if ("percent".equals(overRateType)) {
                    this.getModel().setValue("overrate", null);
                } else {
                    this.getModel().setValue("floatingratio", null);
                }
        }

    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control)e.getSource();
        String key = source.getKey();
        // The check runs before the typed text reaches the model. For example, with amount 100000
        // and input "120000", compareTo gives -1, so the post-back is cancelled, a tip is shown
        // and updateView puts back the old value. Empty input is not checked.
        if (StringUtils.equals(key, "repurchaseamt")) {
            BigDecimal amount = (BigDecimal)this.getModel().getValue("amount");
            String newVal = (String)e.getValue();
            if (EmptyUtil.isNoEmpty(newVal) && amount.compareTo(new BigDecimal(newVal)) < 0) {
                this.getView().showTipNotification(FlFormResourceEnum.LeaseContractEdit_0.loadKDString());
                e.setCancel(true);
                this.getView().updateView(e.getKey());
            }
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Type fields open the asset category list; leasehold fields open the real card list,
        // filtered by the chosen type.
        if (!StringUtils.equals(key, "leaseholdtype") && !StringUtils.equals(key, "l_leaseholdtype")) {
            if (StringUtils.equals(key, "leasehold") || StringUtils.equals(key, "l_leasehold")) {
                this.showLeaseholdList(key);
            }
        } else {
            this.showLeaseholdTypeList(key);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        List<String> clickFields = Arrays.asList("leaseholdtype", "leasehold", "l_leaseholdtype", "l_leasehold");
        // Closing a picker without a selection gives empty return data, so nothing is written.
        // Return data from other callbacks is ignored because the action id is not one of the four
        // field keys.
        if (EmptyUtil.isNoEmpty(returnData) && clickFields.contains(actionId)) {
            ListSelectedRowCollection selected = (ListSelectedRowCollection)event.getReturnData();
            // Only the first selected row is used.
            String selectName = selected.get(0).getName();
            Object selectId = selected.get(0).getPrimaryKeyValue();
            if (!StringUtils.equals(actionId, "leaseholdtype") && !StringUtils.equals(actionId, "leasehold")) {
                if (StringUtils.equals(actionId, "l_leaseholdtype") || StringUtils.equals(actionId, "l_leasehold")) {
                    // Entry pickers write into the current entry_leaseinfo row, which is the row
                    // whose field opened the picker.
                    int rowIdx = this.getModel().getEntryCurrentRowIndex("entry_leaseinfo");
                    this.getModel().setValue(actionId, selectName, rowIdx);
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), actionId + "id", selectId, rowIdx);
                }
            } else {
                // Order matters: setting the name fires propertyChanged, which zeroes the id field
                // (and, for a type, clears the leasehold). The id is written after that, so it
                // survives.
                this.getModel().setValue(actionId, selectName);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), actionId + "id", selectId);
            }

            // Choosing a leasehold copies the real card's asset quantity and unit. The entry
            // version also sets l_pushrealcard to "1" on that row.
            if (StringUtils.equals(actionId, "leasehold")) {
                DynamicObject realCard = QueryServiceHelper.queryOne("fa_card_real_base", "assetamount,unit", new QFilter[]{new QFilter("id", "=", selectId)});
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "assetcount", realCard.get("assetamount"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "unit", realCard.get("unit"));
            } else if (StringUtils.equals(actionId, "l_leasehold")) {
                int rowIdx = this.getModel().getEntryCurrentRowIndex("entry_leaseinfo");
                DynamicObject realCard = QueryServiceHelper.queryOne("fa_card_real_base", "assetamount,unit", new QFilter[]{new QFilter("id", "=", selectId)});
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "l_assetcount", realCard.get("assetamount"), rowIdx);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "l_unit", realCard.get("unit"), rowIdx);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "l_pushrealcard", "1", rowIdx);
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // A receipt cannot be pushed for a contract that PayPlanUpdateHelper reports as
        // finance-lease type; the list form makes the same check.
        if (StringUtils.equals(operateKey, "pushreceipt")) {
            Object contractId = this.getModel().getDataEntity().getPkValue();
            if (PayPlanUpdateHelper.isFinLeaseTypeContract(contractId)) {
                this.getView().showTipNotification(FlFormResourceEnum.LeaseContractList_0.loadKDString());
                args.setCancel(true);
            }
        }

    }

    private void showLeaseholdTypeList(String key) {
        // Only audited and enabled asset categories are offered, scoped to the header org when one
        // is set. The current id is preselected.
        ListShowParameter showParam = ShowFormHelper.createShowListForm("fa_assetcategory", false, 2, true);
        showParam.setCloseCallBack(new CloseCallBack(this, key));
        showParam.setSelectedRow(this.getModel().getValue(key + "id"));
        QFilter filter = new QFilter("status", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("enable", "=", "1");
        showParam.getListFilterParameter().getQFilters().add(filter);
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            showParam.setUseOrgId(org.getLong("ID"));
        }
        this.getView().showForm(showParam);
    }

    /**
     * Only audited real cards are shown. For l_leasehold, the type and preselected id come from
     * the current entry_leaseinfo row instead of the header. The type and org filters are added
     * only when those values are set.
     */
    private void showLeaseholdList(String key) {
        ListShowParameter showParam = ShowFormHelper.createShowListForm("fa_card_real_base", false, 2, true);
        showParam.setCloseCallBack(new CloseCallBack(this, key));
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        Object leaseholdTypeId = this.getModel().getValue("leaseholdtypeid");
        Object leaseHoldId = this.getModel().getValue(key + "id");
        if (StringUtils.equals(key, "l_leasehold")) {
            int rowIdx = this.getModel().getEntryCurrentRowIndex("entry_leaseinfo");
            leaseholdTypeId = this.getModel().getValue("l_leaseholdtypeid", rowIdx);
            leaseHoldId = this.getModel().getValue(key + "id", rowIdx);
        }

        if (EmptyUtil.isNoEmpty(leaseholdTypeId)) {
            filter.and("assetcat", "=", leaseholdTypeId);
        }

        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            filter.and("org", "=", org.getPkValue());
        }

        showParam.getListFilterParameter().getQFilters().add(filter);
        showParam.setSelectedRow(leaseHoldId);
        this.getView().showForm(showParam);
    }

    /**
     * For a finance-lease product the draw is forced to one-off synchronous draw and both draw
     * fields are hidden; these setValue calls fire propertyChanged as well. For
     * leaseback-without-sale, repurchase is disabled and set to "0"; otherwise it is enabled and
     * set to "1". The repurchase value is written on user changes, and on load only for new bills.
     * isSyncDrawChgEvt runs even when no product is chosen.
     */
    private void finProductChgEvt(boolean fromAfterBindData) {
        DynamicObject finProduct = (DynamicObject)this.getModel().getValue("finproduct");
        if (EmptyUtil.isNoEmpty(finProduct)) {
            String finLeaseType = finProduct.getString("financeleasetype");
            boolean isFinLease = FinanceLeaseTypeEnum.isFinanceLease(finLeaseType);
            if (isFinLease) {
                this.getModel().setValue("drawway", "once");
                this.getModel().setValue("issyncdraw", "1");
            }

            TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"drawway", "issyncdraw"}, !isFinLease);
            boolean isLeaseBackNoSale = FinanceLeaseTypeEnum.isLeaseBackNoSale(finLeaseType);
            String rePurchase = isLeaseBackNoSale ? "0" : "1";
            this.getView().setEnable(!isLeaseBackNoSale, "repurchase");
            if (!fromAfterBindData || "ADDNEW".equals(this.getView().getFormShowParameter().getStatus().toString())) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "repurchase", rePurchase);
            }
        }

        this.isSyncDrawChgEvt(fromAfterBindData);
    }

    private void amountChgEvt() {
        // When sync draw is on, syncdrawamount copies amount without marking the data as changed.
        // For example, amount 500000 gives syncdrawamount 500000.
        boolean isSyncDraw = (Boolean)this.getModel().getValue("issyncdraw");
        if (isSyncDraw) {
            BigDecimal amount = (BigDecimal)this.getModel().getValue("amount");
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "syncdrawamount", amount);
        }

    }

    /**
     * syncdrawamount can be edited only for the "stage" draw way; for any other way it is
     * overwritten with amount. The fs_syncdraw panel is hidden for finance-lease products. When an
     * EDIT-status bill with a lenderapplyno is loaded, currency, dates and expiredate are copied
     * from the contract header. The method always ends by syncing expiredate.
     */
    private void isSyncDrawChgEvt(boolean isBindData) {
        String drawWay = (String)this.getModel().getValue("drawway");
        this.getView().setEnable(StringUtils.equals(drawWay, "stage"), "syncdrawamount");
        boolean isSyncDraw = (Boolean)this.getModel().getValue("issyncdraw");
        if (isSyncDraw) {
            DynamicObject finProduct = (DynamicObject)this.getModel().getValue("finproduct");
            boolean isShow = true;
            if (null != finProduct) {
                isShow = !FinanceLeaseTypeEnum.isFinanceLease(finProduct.getString("financeleasetype"));
            }

            this.getView().setVisible(isShow, "fs_syncdraw");
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT && isBindData && EmptyUtil.isNoEmpty(this.getModel().getValue("lenderapplyno"))) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncdrawcurrency", this.getModel().getValue("currency"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncdrawdate", this.getModel().getValue("startdate"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "startintdate", this.getModel().getValue("startdate"));
                this.getModel().setValue("expiredate", this.getModel().getValue("enddate"));
            }

            BigDecimal amount = (BigDecimal)this.getModel().getValue("amount");
            if (!StringUtils.equals(drawWay, "stage")) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncdrawamount", amount);
            }
        }

        this.endDateChgEvt();
    }

    private void endDateChgEvt() {
        // expiredate copies enddate only while sync draw is on, and a null end date is copied as
        // null.
        boolean isSyncDraw = (Boolean)this.getModel().getValue("issyncdraw");
        if (isSyncDraw) {
            Date endDate = (Date)this.getModel().getValue("enddate");
            this.getModel().setValue("expiredate", endDate);
        }

    }

    private void endRevDateChgEvt() {
        // A non-null endrevdate becomes the paydate of the current entry_rentplan row only; other
        // rows are unchanged.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entry_rentplan");
        Date endRevDate = (Date)this.getModel().getValue("endrevdate");
        if (null != endRevDate) {
            this.getModel().setValue("paydate", endRevDate, rowIndex);
        }

    }

    private void startDateChgEvt() {
        // With sync draw on, the draw date and interest start date both follow the start date; a
        // cleared start date leaves them as they are.
        Date startDate = (Date)this.getModel().getValue("startdate");
        boolean isSyncDraw = (Boolean)this.getModel().getValue("issyncdraw");
        if (isSyncDraw && null != startDate) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncdrawdate", startDate);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "startintdate", startDate);
        }

    }

    private void orgChgEvt() {
        IDataModel model = this.getModel();
        DynamicObject org = (DynamicObject)model.getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            // beginInit/endInit around the write keep the debtor assignment from firing change
            // events. The debtor is the org's primary key.
            model.beginInit();
            TmcViewInputHelper.setValWithoutDataChanged(model, "debtor", org.getPkValue());
            model.endInit();
        }

    }

    /**
     * Fills the display totals. laontotalamt is totalamt, or amount when totalamt is empty.
     * payedrent sums rentamt over executed entry_rentplan rows, and unpayedrent is the total minus
     * that sum. For example, total 1000000 with executed rows of 200000 and 150000 gives payedrent
     * 350000 and unpayedrent 650000. Clearing the data-changed flag keeps these load-time values
     * from counting as user edits.
     */
    private void setDynamicField() {
        BigDecimal totalAmt = (BigDecimal)this.getModel().getValue("totalamt");
        if (EmptyUtil.isEmpty(totalAmt)) {
            totalAmt = (BigDecimal)this.getModel().getValue("amount");
        }

        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "laontotalamt", totalAmt);
        DynamicObjectCollection rentPlans = this.getModel().getEntryEntity("entry_rentplan");
        BigDecimal payedRent = BigDecimal.ZERO;
        if (EmptyUtil.isNoEmpty(rentPlans)) {
            payedRent = rentPlans.stream().filter((v) -> {
                return ExecuteStatusEnum.isExecuted(v.getString("executestatus"));
            }).map((v) -> {
                return v.getBigDecimal("rentamt");
            }).reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "payedrent", payedRent);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "unpayedrent", totalAmt.subtract(payedRent));
        this.getModel().setDataChanged(false);
        TmcViewInputHelper.registerMustInput(this.getView(), true, "repurchaseamt");
    }
}
