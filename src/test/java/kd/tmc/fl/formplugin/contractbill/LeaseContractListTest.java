/*
 * Tests the lease contract list: which contracts its filters show, the start date filter default,
 * and the list operations that act on the selected contracts. Each test seeds again and builds its
 * contracts with Fixture.contract; a ListView records the tips it raises, the forms it shows and
 * the operations it runs, and the tests check those. rowIds reads what a list parameter would show
 * when the host opens it.
 */
package kd.tmc.fl.formplugin.contractbill;

import static kd.tmc.fl.Fixture.contract;
import static kd.tmc.fl.Fixture.list;
import static kd.tmc.fl.Fixture.listParameter;
import static kd.tmc.fl.Fixture.rowIds;
import static kd.tmc.fl.Fixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.DB;
import kd.bos.standin.FormHost;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.tmc.fl.Fixture;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

class LeaseContractListTest {

    @BeforeEach
    void seed() {
        Fixture.seed();
    }

    @Test
    void listsFinanceLeaseContractsUnderTheStatusFilterReadAsSql() {
        // The main list shows finlease contracts only; the saved opening contract (billstatus A,
        // isinit 1) is left out, and the loan contract is left out of both lists.
        Long auditedNew = contract("loantype", "finlease", "billstatus", "C", "isinit", "0");
        Long savedNew = contract("loantype", "finlease", "billstatus", "A", "isinit", "0");
        Long savedInit = contract("loantype", "finlease", "billstatus", "A", "isinit", "1");
        Long auditedInit = contract("loantype", "finlease", "billstatus", "C", "isinit", "1");
        contract("loantype", "loan", "billstatus", "C", "isinit", "0");
        // billstatus = C AND isinit = 1 OR isinit = 0
        assertEquals(List.of(auditedNew, savedNew, auditedInit), rowIds(listParameter("fl_leasecontractbill")));
        // The opening list shows all four finlease contracts whatever their billstatus and isinit.
        assertEquals(List.of(auditedNew, savedNew, savedInit, auditedInit), rowIds(listParameter("fl_leasecontractbill_init")));
    }

    @Test
    void clearsTheStartDateDefaultOnlyWhenAsked() {
        ListShowParameter parameter = listParameter("fl_leasecontractbill");
        // isquerydefault "no" makes the first filter column's default empty; without it the
        // default is "thisyear".
        parameter.setCustomParam("isquerydefault", "no");
        ListView cleared = (ListView) FormHost.open(parameter);
        assertEquals("", ((CommonFilterColumn) cleared.filterColumns.get(0)).getDefaultValue());
        assertEquals("thisyear", ((CommonFilterColumn) list("fl_leasecontractbill").filterColumns.get(0)).getDefaultValue());
    }

    @Test
    void cancelsSingleContractOperationsWithoutSelection() {
        ListView list = list("fl_leasecontractbill");
        // With nothing selected, each of these returns null without a tip or a shown form.
        for (String op : List.of("rentpayplan", "pushrepayment", "pushreceipt", "addfee", "pushrealcard")) {
            assertNull(list.invokeOperation(op), op);
        }
        assertTrue(list.tips.isEmpty());
        assertTrue(list.shown.isEmpty());
    }

    @Test
    void refusesReceiptsForFinanceLeaseProducts() {
        ListView list = list("fl_leasecontractbill");
        list.select(contract("finproduct", 1L));
        // Product 1, a finance lease, refuses with LeaseContractList_0; after selecting a product
        // 2 contract the operation goes ahead and no second tip is added.
        assertNull(list.invokeOperation("pushreceipt"));
        assertEquals(List.of(FlFormResourceEnum.LeaseContractList_0.loadKDString()), list.tips);
        list.select(contract("finproduct", 2L));
        assertNotNull(list.invokeOperation("pushreceipt"));
        assertEquals(1, list.tips.size());
    }

    @Test
    void opensThePayPlanOfTheSelectedContract() {
        // rentpayplan opens fl_payplanbill in edit mode in a new main tab, with the contract's pk
        // as its own pk; the plan then shows the contract's billno and copies both rent rows.
        Long id = contract("billno", "FL-1", "entry_rentplan", rows(new Object[]{"rentamt", 300}, new Object[]{"rentamt", 700}));
        ListView list = list("fl_leasecontractbill");
        list.select(id);
        list.invokeOperation("rentpayplan");
        BillShowParameter shown = (BillShowParameter) list.lastShown();
        assertEquals("fl_payplanbill", shown.getFormId());
        assertEquals(id, shown.getPkId());
        assertEquals(OperationStatus.EDIT, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        FormView plan = FormHost.open(shown);
        assertEquals("FL-1", plan.getModel().getValue("contract"));
        assertEquals(2, plan.getModel().getEntryRowCount("entry_rentplan"));
        Fixture.assertAmount("700", plan.getModel().getValue("rentamt", 1));
    }

    @Test
    void feeShareInvokesPushFeeShareOnlyWithASelection() {
        ListView list = list("fl_leasecontractbill");
        // With no selection, feeshare is recorded and nothing else; with one, it also runs
        // pushfeeshare, so the recorded list grows by two.
        list.invokeOperation("feeshare");
        assertEquals(List.of("feeshare"), list.operations);
        list.select(contract());
        list.invokeOperation("feeshare");
        assertEquals(List.of("feeshare", "feeshare", "pushfeeshare"), list.operations);
    }

    @Test
    void tracksRentPaymentBillsOfContractsThatHaveThem() {
        // One form is shown for the whole selection, holding the pks of the bills of the selected
        // contracts only; the third bill belongs to an unselected contract.
        Long withBills = contract();
        Long without = contract();
        Long first = (Long) DB.put("fl_rentpaybill", "loancontractbill", withBills).getPkValue();
        Long second = (Long) DB.put("fl_rentpaybill", "loancontractbill", withBills).getPkValue();
        DB.put("fl_rentpaybill", "loancontractbill", contract());
        ListView list = list("fl_leasecontractbill");
        list.select(withBills, without);
        list.invokeOperation("trackrepay");
        assertEquals(1, list.shown.size());
        assertEquals(Map.of("fl_rentpaybill", List.of(first, second)), list.shown.get(0).getCustomParams());

        // Selecting only a contract without bills gives tip LeaseContractList_1 and shows no
        // further form.
        list.select(without);
        list.invokeOperation("trackrepay");
        assertEquals(List.of(FlFormResourceEnum.LeaseContractList_1.loadKDString()), list.tips);
        assertEquals(1, list.shown.size());
    }

    @Test
    void tracksRealCardsOrElseTheLeasehold() {
        // One form is shown per selected contract in selection order: its real cards found by
        // srcbillid, else its leaseholdid, else no parameters.
        Long withCards = contract("leaseholdid", 7L);
        Long withLeasehold = contract("leaseholdid", 8L);
        Long withNeither = contract();
        Long card = (Long) DB.put("fa_card_real", "srcbillid", withCards).getPkValue();
        ListView list = list("fl_leasecontractbill");
        list.select(withCards, withLeasehold, withNeither);
        list.invokeOperation("trackrealcard");
        assertEquals(3, list.shown.size());
        assertEquals(Map.of("fa_card_real", List.of(card)), list.shown.get(0).getCustomParams());
        assertEquals(Map.of("fa_card_real", List.of(8L)), list.shown.get(1).getCustomParams());
        assertEquals(Map.of(), list.shown.get(2).getCustomParams());
    }
}
