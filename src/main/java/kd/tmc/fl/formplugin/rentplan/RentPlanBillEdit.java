/*
 * Drives the rent-plan entry "entry_rentplan" on lease-related forms: it keeps each row's rent,
 * principal, interest, tax, net-of-tax and remaining amounts consistent, checks the accrual dates
 * against the contract period, and locks executed rows. Field edits first pass the validators in
 * beforeFieldPostBack, which can cancel the post-back. Accepted edits then reach propertyChanged,
 * which runs the recalculation chain. Row add and delete events keep the header total and the
 * per-row remaining amounts in step. setEnablePlan is rerun after load, after picking a contract
 * and after save, unsubmit or unaudit, so field locking follows the current rate and each row's
 * execute status.
 */
package kd.tmc.fl.formplugin.rentplan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

import org.apache.commons.lang3.tuple.Pair;

public class RentPlanBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Every plan field on a row; all of them are disabled on rows that are no longer unexecuted,
     * except on the opening-contract form.
     */
    private static final String[] PLAN_FIELDS = new String[]{"contract", "paydate", "startrevdate", "endrevdate", "rentamt",
            "principal", "intamt", "taxrate", "taxamt", "payacct", "notes"};
    /**
     * Interest and tax fields. They are editable and registered as mandatory only when the
     * contract carries an interest rate that EmptyUtil does not treat as empty.
     */
    private static final String[] INST_FIELDS = new String[]{"intamt", "taxrate", "taxamt"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit contract = this.getControl("contract");
        if (EmptyUtil.isNoEmpty(contract)) {
            contract.addClickListener(this);
        }
        BasedataEdit payAcct = this.getControl("payacct");
        if (EmptyUtil.isNoEmpty(payAcct)) {
            payAcct.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.initModelData();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();
        if (StringUtils.equals(propName, "payacct")) {
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            if (null == org) {
                this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_19.loadKDString());
                evt.setCancel(true);
                return;
            }
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if (null == currency) {
                this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_20.loadKDString());
                evt.setCancel(true);
                return;
            }
            QFilter filter = new QFilter("acctclassify", "=", "B");
            filter.and("acctstatus", "!=", "closed");
            filter.and(TmcAccountHelper.getAccountBankFilterByOrg(org.getLong("id")));
            filter.and(new QFilter("currency.fbasedataid.id", "=", currency.getPkValue()));
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey().toLowerCase();
        if (StringUtils.equals("contract", key)) {
            this.openContractBill();
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        if (EmptyUtil.isNoEmpty(e.getValue())) {
            switch (key) {
                case "startrevdate":
                    this.validateStartRevDate(e);
                    break;
                case "endrevdate":
                    this.validateEndRevDate(e);
                    break;
                case "principal":
                    this.validatePrinciple(e);
                    break;
                case "intamt":
                    this.validateInstAmt(e);
                    break;
                case "taxamt":
                    this.validateTaxAmt(e);
                    break;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        switch (propName) {
            case "rentamt":
                for (ChangeData val : valSet) {
                    this.rentAmtChgEvt(val.getRowIndex());
                }
                break;
            case "principal":
                for (ChangeData val : valSet) {
                    this.calcInstAmt(val.getRowIndex());
                }
                break;
            case "intamt":
                for (ChangeData val : valSet) {
                    this.instAmtChgEvt(val.getRowIndex());
                }
                break;
            case "taxrate":
                for (ChangeData val : valSet) {
                    this.calcTaxAmt(val.getRowIndex());
                }
                break;
            case "taxamt":
                for (ChangeData val : valSet) {
                    this.taxAmtChgEvt(val.getRowIndex());
                }
                break;
            case "totalamt":
                this.rebuildRentPlan();
                break;
            case "startinterestrate":
                this.setEnablePlan(true);
                break;
            case "endrevdate":
                this.endRevDateChgEvt();
                break;
            case "loancontractbill":
                this.setEnablePlan(false);
                break;
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        String propName = e.getEntryProp().getName();
        if (StringUtils.equals(propName, "entry_rentplan")) {
            this.calcTotalAmt();
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        EntryProp entryProp = e.getEntryProp();
        if (!StringUtils.equals(entryProp.getName(), "entry_rentplan")) {
            return;
        }
        if (this.getView().getFormShowParameter().getCustomParams().containsKey("openHistoryId")) {
            return;
        }
        int[] rowIndexArr = e.getRowIndexs();
        for (int rowIndex : rowIndexArr) {
            String executeStatus = (String) this.getModel().getValue("executestatus", rowIndex);
            if (ExecuteStatusEnum.isExecuted(executeStatus)) {
                this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_18.loadKDString());
                e.setCancel(true);
            }
        }
    }


    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String propName = e.getEntryProp().getName();
        if (StringUtils.equals(propName, "entry_rentplan")) {
            if (EmptyUtil.isEmpty(this.getPageCache().get("importflag"))) {
                DynamicObject bankAcct = (DynamicObject) this.getModel().getValue("accountbank");
                int rowCount = this.getModel().getEntryRowCount("entry_rentplan");
                // getInsertRow() is -1 for an append, so the last row is the new row. The header
                // bank account is written to the new row.
                int rowIndex = e.getInsertRow() == -1 ? rowCount - 1 : e.getInsertRow();
                this.getModel().setValue("payacct", bankAcct, rowIndex);
                if (rowCount > 1) {
                    // Defaults are copied from the row just above the new row.
                    Date lastEndRevDate = (Date) this.getModel().getValue("endrevdate", rowIndex - 1);
                    // The default start is the day after the previous row's end date. It is
                    // dropped to null when that day falls after the contract end date, so an add
                    // past the end of the term leaves the start date blank.
                    Date startRevDate = EmptyUtil.isNoEmpty(lastEndRevDate) ? DateUtils.getNextDay(lastEndRevDate, 1) : null;
                    Date endDate = (Date) this.getModel().getValue("enddate");
                    if (!(null == startRevDate || null == endDate || startRevDate.compareTo(endDate) <= 0)) {
                        startRevDate = null;
                    }
                    this.getModel().setValue("startrevdate", startRevDate, rowIndex);
                    BigDecimal lastTaxRate = (BigDecimal) this.getModel().getValue("taxrate", rowIndex - 1);
                    this.getModel().setValue("taxrate", lastTaxRate, rowIndex);
                    // The previous principal is copied only when an interest rate exists; without
                    // a rate, principal is disabled and derived from the rent.
                    BigDecimal interestRate = this.getInterestRate();
                    if (EmptyUtil.isNoEmpty(interestRate)) {
                        BigDecimal lastPrincipal = (BigDecimal) this.getModel().getValue("principal", rowIndex - 1);
                        this.getModel().setValue("principal", lastPrincipal, rowIndex);
                    }
                }
            } else {
                this.getPageCache().remove("importflag");
            }
            this.calcTotalAmt();
            this.setEnablePlan(false);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("contract".equals(event.getActionId()) && EmptyUtil.isNoEmpty(event.getReturnData())) {
            ListSelectedRow selectedRow = ((ListSelectedRowCollection) event.getReturnData()).get(0);
            ((IBillModel) this.getModel()).load(selectedRow.getPrimaryKeyValue());
            String billNo = selectedRow.getBillNo();
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contract", billNo);
            this.setEnablePlan(false);
            this.getView().updateView();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        List<String> refreshOpKeys = Arrays.asList("save", "unsubmit", "unaudit");
        if (refreshOpKeys.contains(operateKey)) {
            if (args.getOperationResult().isSuccess()) {
                this.setEnablePlan(false);
            }
        }
    }

    /**
     * 初始化数据
     * 从数据库加载的付租计划单，将单据编号回填到合同字段
     */
    private void initModelData() {
        // Locking is applied first, so rows loaded from the database show the correct enabled
        // state before the contract field is filled.
        this.setEnablePlan(false);
        String formId = this.getView().getFormShowParameter().getFormId();
        boolean fromDatabase = TmcDataServiceHelper.isFromDatabase(this.getModel().getDataEntity());
        if (StringUtils.equals(formId, "fl_payplanbill") && fromDatabase) {
            String billNo = (String) this.getModel().getValue("billno");
            // 这个方法旨在设置值时屏蔽数据变更事件
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contract", billNo);
        }
    }

    /**
     * Rows are enabled or locked from two inputs: the contract's interest rate and each row's
     * execute status. Passing true also zeroes rent, principal, interest, tax rate, tax and
     * net-of-tax on unexecuted rows only; executed rows keep their amounts. The contract field is
     * mandatory only on the rent-plan bill form.
     */
    private void setEnablePlan(boolean isClearData) {
        int rowCount = this.getModel().getEntryRowCount("entry_rentplan");
        BigDecimal startInstRate = getInterestRate();
        boolean isZeroRate = EmptyUtil.isEmpty(startInstRate);
        boolean isRentPlan = StringUtils.equals(this.getView().getFormShowParameter().getFormId(), "fl_payplanbill");
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String executeStatus = (String) this.getModel().getValue("executestatus", rowIndex);
            boolean isUnExecuted = ExecuteStatusEnum.isUnExecuted(executeStatus);
            if (isUnExecuted) {
                this.getView().setEnable(!isZeroRate, rowIndex, INST_FIELDS);
                this.getView().setEnable(!isZeroRate, rowIndex, "principal");
                if (isClearData) {
                    this.getModel().setValue("rentamt", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("principal", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("intamt", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("taxrate", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("taxamt", BigDecimal.ZERO, rowIndex);
                    this.getModel().setValue("excludetaxamt", BigDecimal.ZERO, rowIndex);
                }
            } else {
                // 已执行的计划行锁定，期初合同除外
                String formId = this.getView().getFormShowParameter().getFormId();
                if (!"fl_leasecontractbill_init".equals(formId)) {
                    this.getView().setEnable(false, rowIndex, PLAN_FIELDS);
                }
            }
        }
        // The mandatory marking is set once for the whole form, not per row, and follows the same
        // rate test used for enabling.
        TmcViewInputHelper.registerMustInput(this.getView(), !isZeroRate, INST_FIELDS);
        TextEdit contractEdit = this.getControl("contract");
        if (EmptyUtil.isNoEmpty(contractEdit)) {
            contractEdit.setMustInput(isRentPlan);
        }
    }

    private void endRevDateChgEvt() {
        // The pay date follows the end accrual date of the focused row; clearing the end date
        // leaves the pay date unchanged.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entry_rentplan");
        Date endRevDate = (Date) this.getModel().getValue("endrevdate", rowIndex);
        if (EmptyUtil.isNoEmpty(endRevDate)) {
            this.getModel().setValue("paydate", endRevDate, rowIndex);
        }
    }

    /**
     * With an empty rate, instAmtChgEvt runs first and sets principal to rent minus the current
     * interest; after a clear, interest is zero, so principal equals rent. calcInstAmt then sets
     * interest to rent minus principal. Example: rent 1000 and interest 0 give principal 1000 and
     * interest 0. With a rate, only interest is derived from the principal the user entered.
     */
    private void rentAmtChgEvt(int rowIndex) {
        this.calcTotalAmt();
        BigDecimal startInstRate = getInterestRate();
        boolean isZeroRate = EmptyUtil.isEmpty(startInstRate);
        if (isZeroRate) {
            this.instAmtChgEvt(rowIndex);
        }
        this.calcInstAmt(rowIndex);
    }

    private void calcTotalAmt() {
        // Not every host form has a "totalamt" header field. The remaining amounts are rebuilt in
        // either case.
        if (this.getModel().getDataEntity().containsProperty("totalamt")) {
            BigDecimal totalAmt = this.getSum("rentamt");
            this.getModel().setValue("totalamt", totalAmt);
        }
        this.rebuildRentPlan();
    }

    /**
     * Interest is rent minus principal, and the tax chain follows. Example: rent 1000 and
     * principal 800 give interest 200. Setting intamt here fires propertyChanged again, which
     * calls instAmtChgEvt.
     */
    private void calcInstAmt(int rowIndex) {
        BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt", rowIndex);
        BigDecimal principal = (BigDecimal) this.getModel().getValue("principal", rowIndex);
        this.getModel().setValue("intamt", rentAmt.subtract(principal), rowIndex);
        this.calcTaxAmt(rowIndex);
    }

    /**
     * Principal is derived back from rent minus interest. Example: rent 1000 and interest 150 give
     * principal 850, and then tax is recomputed.
     */
    private void instAmtChgEvt(int rowIndex) {
        BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt", rowIndex);
        BigDecimal instAmt = (BigDecimal) this.getModel().getValue("intamt", rowIndex);
        // 修改本金影响利息，应该屏蔽其值改变事件，避免死循环
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                "principal", rentAmt.subtract(instAmt), rowIndex);
        this.calcTaxAmt(rowIndex);
    }

    /**
     * The tax rate is stored as a percentage, and the interest is treated as tax-inclusive. Tax is
     * interest times the rate divided by one plus the rate, rounded half-up to 2 places. Example:
     * interest 106 at rate 6 gives 106 × 0.06 / 1.06 = 6.00. taxAmtChgEvt then sets the net-of-tax
     * amount to 100.00.
     */
    private void calcTaxAmt(int rowIndex) {
        BigDecimal intAmt = (BigDecimal) this.getModel().getValue("intamt", rowIndex);
        BigDecimal taxRate = BigDecimal.valueOf(0.01).multiply(
                (BigDecimal) this.getModel().getValue("taxrate", rowIndex));
        BigDecimal taxAmt = intAmt.multiply(taxRate).divide(taxRate.add(BigDecimal.ONE),
                2, RoundingMode.HALF_UP);
        this.getModel().setValue("taxamt", taxAmt, rowIndex);
        this.taxAmtChgEvt(rowIndex);
    }

    private void taxAmtChgEvt(int rowIndex) {
        // The net-of-tax interest is interest minus tax. It is also reached directly when the user
        // overrides the tax amount.
        BigDecimal intAmt = (BigDecimal) this.getModel().getValue("intamt", rowIndex);
        BigDecimal taxAmt = (BigDecimal) this.getModel().getValue("taxamt", rowIndex);
        this.getModel().setValue("excludetaxamt", intAmt.subtract(taxAmt), rowIndex);
    }

    private void rebuildRentPlan() {
        // Starts from the rent total and subtracts each row in order, so each row holds what is
        // still unpaid after it. Example: rents 100, 200 and 300 total 600 and give remaining
        // amounts 500, 300 and 0.
        BigDecimal residueAmt = this.getSum("rentamt");
        int rowCount = this.getModel().getEntryRowCount("entry_rentplan");
        for (int index = 0; index < rowCount; index++) {
            BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt", index);
            residueAmt = residueAmt.subtract(rentAmt);
            this.getModel().setValue("residueamt", residueAmt, index);
        }
    }

    private void validateStartRevDate(BeforeFieldPostBackEvent e) {
        IDataModel model = this.getModel();
        Object newValue = e.getValue();
        int rowIndex = model.getEntryCurrentRowIndex("entry_rentplan");
        // The posted value is text in the control's display format, so it is parsed with that same
        // format string.
        String fmtStr = ((DateEdit) this.getControl("startrevdate")).getFormatString();
        Date startRevDate = DateUtils.stringToDate(newValue.toString(), fmtStr);
        String errorMsg = "";
        if (!validateDateArea().getLeft()) {
            errorMsg = validateDateArea().getRight();
        }
        // The contract-period check runs only after validateDateArea has confirmed that both
        // contract dates exist, because isNotInValidDate reads them without a null check. Only the
        // first failing rule sets the message.
        if (EmptyUtil.isEmpty(errorMsg) && this.isNotInValidDate(startRevDate)) {
            // 计划收款日期不属于合同起止日期内
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_4.loadKDString();
        }
        if (EmptyUtil.isEmpty(errorMsg) && rowIndex > 0) {
            DynamicObject lastRow = model.getEntryRowEntity("entry_rentplan", rowIndex - 1);
            Date lastEndRevDate = lastRow.getDate("endrevdate");
            // The start date must be strictly later than the previous row's end date, so
            // consecutive periods cannot share a day.
            if (null != lastEndRevDate && lastEndRevDate.compareTo(startRevDate) >= 0) {
                errorMsg = FlFormResourceEnum.RentPlanBillEdit_5.loadKDString();
            }
        }
        DynamicObject currentRow = model.getEntryRowEntity("entry_rentplan", rowIndex);
        Date endRevDate = currentRow.getDate("endrevdate");
        // The start date must also be strictly earlier than the row's own end date, if one is set.
        if (EmptyUtil.isEmpty(errorMsg) && (null != endRevDate && endRevDate.compareTo(startRevDate) <= 0)) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_6.loadKDString();
        }
        this.addValidateTip(errorMsg, e);
    }

    private void validateEndRevDate(BeforeFieldPostBackEvent e) {
        Object newValue = e.getValue();
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entry_rentplan");
        String fmtStr = ((DateEdit) this.getControl("endrevdate")).getFormatString();
        Date endRevDate = DateUtils.stringToDate(newValue.toString(), fmtStr);
        String errorMsg = "";
        if (!validateDateArea().getLeft()) {
            errorMsg = validateDateArea().getRight();
        }
        if (EmptyUtil.isEmpty(errorMsg) && this.isNotInValidDate(endRevDate)) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_7.loadKDString();
        }
        DynamicObject currentRow = this.getModel().getEntryRowEntity("entry_rentplan", rowIndex);
        Date startRevDate = currentRow.getDate("startrevdate");
        // This mirrors the start-date rules: the end date must lie within the contract period, be
        // strictly after the row's start date, and be strictly before the next row's start date.
        if (EmptyUtil.isEmpty(errorMsg) && (null != startRevDate && startRevDate.compareTo(endRevDate) >= 0)) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_8.loadKDString();
        }
        int rowCount = this.getModel().getEntryRowCount("entry_rentplan");
        if (EmptyUtil.isEmpty(errorMsg) && rowCount > rowIndex + 1) {
            DynamicObject nextRow = this.getModel().getEntryRowEntity("entry_rentplan", rowIndex + 1);
            Date nextStartRevDate = nextRow.getDate("startrevdate");
            if (null != nextStartRevDate && nextStartRevDate.compareTo(endRevDate) <= 0) {
                errorMsg = FlFormResourceEnum.RentPlanBillEdit_10.loadKDString();
            }
        }
        this.addValidateTip(errorMsg, e);
    }

    private void validatePrinciple(BeforeFieldPostBackEvent e) {
        // The check uses the principal sum as it would be after the edit: the row's old value is
        // subtracted and the new value added. Example: rows 300 and 500 against an amount of 1000;
        // changing 500 to 800 gives 1100, so the edit is rejected.
        BigDecimal principal = this.getSum("principal");
        BigDecimal oldValue = (BigDecimal) this.getModel().getValue("principal", e.getRowIndex());
        BigDecimal newValue = new BigDecimal(e.getValue().toString());
        principal = principal.subtract(oldValue).add(newValue);
        BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
        String errorMsg = "";
        if (principal.compareTo(amount) > 0) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_11.loadKDString();
            // The field is redrawn here, and addValidateTip redraws it again when it cancels the
            // event.
            this.getView().updateView(((Control) e.getSource()).getKey(),
                    this.getModel().getEntryCurrentRowIndex("entry_rentplan"));
        }
        // 本金不能大于租金
        BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt", e.getRowIndex());
        // The rent comparison is reached only when the total check passed, so the user sees only
        // one message.
        if (EmptyUtil.isEmpty(errorMsg) && rentAmt.compareTo(newValue) < 0) {
            errorMsg = FlFormResourceEnum.RentPlanBillEdit_14.loadKDString();
        }
        this.addValidateTip(errorMsg, e);
    }

    private void validateInstAmt(BeforeFieldPostBackEvent e) {
        // Interest may equal the rent, but it may not exceed it. The event is cancelled and the
        // field is redrawn to its old value.
        BigDecimal newInstAmt = new BigDecimal(e.getValue().toString());
        BigDecimal rentAmt = (BigDecimal) this.getModel().getValue("rentamt", e.getRowIndex());
        if (rentAmt.compareTo(newInstAmt) < 0) {
            this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_12.loadKDString());
            e.setCancel(true);
            this.getView().updateView(((Control) e.getSource()).getKey(),
                    this.getModel().getEntryCurrentRowIndex("entry_rentplan"));
        }
    }

    private void validateTaxAmt(BeforeFieldPostBackEvent e) {
        // Tax may not exceed the row's current interest, which is read before this edit is
        // applied.
        BigDecimal newTaxAmt = new BigDecimal(e.getValue().toString());
        BigDecimal intAmt = (BigDecimal) this.getModel().getValue("intamt", e.getRowIndex());
        if (newTaxAmt.compareTo(intAmt) > 0) {
            this.getView().showTipNotification(FlFormResourceEnum.RentPlanBillEdit_13.loadKDString());
            e.setCancel(true);
            this.getView().updateView(((Control) e.getSource()).getKey(),
                    this.getModel().getEntryCurrentRowIndex("entry_rentplan"));
        }
    }

    private void addValidateTip(String errorMsg, BeforeFieldPostBackEvent e) {
        // An empty message means the value passed. Otherwise the post-back is cancelled and the
        // field is redrawn for the edited row.
        if (EmptyUtil.isNoEmpty(errorMsg)) {
            e.setCancel(true);
            this.getView().showTipNotification(errorMsg);
            this.getView().updateView(((Control) e.getSource()).getKey(), e.getRowIndex());
        }
    }

    private boolean isNotInValidDate(Date date) {
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        // Both contract dates are inclusive bounds, so a date equal to the start or end date is
        // valid.
        return startDate.compareTo(date) > 0 || endDate.compareTo(date) < 0;
    }

    private Pair<Boolean, String> validateDateArea() {
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        // The left value tells whether both contract dates are set, and the right value holds the
        // tip for the first one missing; the start date is checked first.
        if (null == startDate) {
            return Pair.of(false, FlFormResourceEnum.RentPlanBillEdit_16.loadKDString());
        }
        if (null == endDate) {
            return Pair.of(false, FlFormResourceEnum.RentPlanBillEdit_17.loadKDString());
        }
        return Pair.of(true, "");
    }

    private void openContractBill() {
        // The lease-contract list is opened as a lookup. Its close callback carries the "contract"
        // action id, which closedCallBack checks before loading the selection.
        ListShowParameter parameter = ShowFormHelper
                .createShowListForm("fl_leasecontractbill", false, 0, true);
        parameter.getListFilterParameter().getQFilters().add(this.getContractFilter());
        parameter.setCloseCallBack(new CloseCallBack(this, "contract"));
        this.getView().showForm(parameter);
    }

    private BigDecimal getSum(String fieldName) {
        DynamicObjectCollection rentPlans = this.getModel().getEntryEntity("entry_rentplan");
        // Blank values in the summed field are skipped, and an empty entry sums to zero, so totals
        // never start from null.
        if (EmptyUtil.isNoEmpty(rentPlans)) {
            return rentPlans.stream().map(v -> v.getBigDecimal(fieldName))
                    .filter(EmptyUtil::isNoEmpty)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        } else {
            return BigDecimal.ZERO;
        }
    }

    private QFilter getContractFilter() {
        String appId = this.getView().getFormShowParameter().getAppId();
        long currUserId = RequestContext.get().getCurrUserId();
        String entityName = this.getModel().getDataEntityType().getName();
        // The list is limited to orgs the current user is authorized for in this app and entity.
        // It is further narrowed to the header org when one is chosen, and to finance-lease
        // contracts only.
        List orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(currUserId, appId, entityName, "47150e89000000ac");
        QFilter filter = new QFilter("org", "in", orgIdSet);
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)) {
            filter.and("org", "=", org.getPkValue());
        }
        filter.and("loantype", "=", "finlease");
        return filter;
    }

    private BigDecimal getInterestRate() {
        String entityId = this.getView().getEntityId();
        // The contract-apply entity keeps its rate in "interestrate"; every other host entity uses
        // "startinterestrate". All rate-based locking and defaulting reads the rate through here.
        String rateField = StringUtils.equals(entityId, "fl_contract_apply") ? "interestrate" : "startinterestrate";
        return (BigDecimal) this.getModel().getValue(rateField);
    }
}
