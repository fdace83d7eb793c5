/*
 * Tests the rent plan rules shared by the contract form, the opening contract form, the pay plan
 * bill and the contract apply form. form opens a new bill, posts header values and then adds empty
 * rent plan rows, so rows take header defaults. The tests post row values and check derived
 * amounts, date limits against the contract period and neighbouring rows, refused values with
 * their tips, row locks by rate and execute status, and the contract and pay account pickers.
 */
package kd.tmc.fl.formplugin.rentplan;

import static kd.tmc.fl.Fixture.assertAmount;
import static kd.tmc.fl.Fixture.contract;
import static kd.tmc.fl.Fixture.date;
import static kd.tmc.fl.Fixture.open;
import static kd.tmc.fl.Fixture.rowIds;
import static kd.tmc.fl.Fixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.DB;
import kd.bos.standin.FormHost;
import kd.bos.standin.FormModel;
import kd.bos.standin.FormView;
import kd.tmc.fl.Fixture;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

class RentPlanBillEditTest {

    @BeforeEach
    void seed() {
        Fixture.seed();
    }

    /** A new form of this id with the header values and this many rent plan rows. */
    private static FormView form(String formId, int rows, String... namesAndTexts) {
        // Header values are posted before rows are created so that new rows take defaults from
        // them.
        FormView view = open(formId, null);
        // Names and texts alternate; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            view.postBack(namesAndTexts[i], namesAndTexts[i + 1]);
        }
        for (int i = 0; i < rows; i++) {
            view.getModel().createNewEntryRow("entry_rentplan");
        }
        return view;
    }

    private static String tip(FlFormResourceEnum text) {
        return text.loadKDString();
    }

    @Test
    void derivesInterestTaxAndRemainingAmounts() {
        // Interest is rent minus principal, 1000 - 800 = 200; tax at 6% is 200*6/106 = 11.32,
        // leaving 188.68; posting interest 150 gives principal 1000 - 150 = 850.
        FormView view = form("fl_payplanbill", 1, "startinterestrate", "5", "amount", "5000");
        FormModel model = view.getModel();
        view.postBack("rentamt", "1000", 0);
        view.postBack("principal", "800", 0);
        assertAmount("200", model.getValue("intamt", 0));
        view.postBack("taxrate", "6", 0);
        assertAmount("11.32", model.getValue("taxamt", 0));
        assertAmount("188.68", model.getValue("excludetaxamt", 0));
        view.postBack("intamt", "150", 0);
        assertAmount("850", model.getValue("principal", 0));

        // Without a rate, principal equals rent and interest is 0. totalamt is 100 + 200 + 300 =
        // 600, and each row's residue is the total minus rents up to and including it: 500, 300,
        // 0.
        FormView noRate = form("fl_contract_apply", 3);
        for (int row = 0; row < 3; row++) {
            noRate.postBack("rentamt", String.valueOf(100 * (row + 1)), row);
        }
        assertAmount("100", noRate.getModel().getValue("principal", 0));
        assertAmount("0", noRate.getModel().getValue("intamt", 0));
        assertAmount("600", noRate.getModel().getValue("totalamt"));
        for (int row = 0; row < 3; row++) {
            assertAmount(List.of("500", "300", "0").get(row), noRate.getModel().getValue("residueamt", row));
        }
    }

    @Test
    void checksAccrualDatesAgainstThePeriodAndNeighbourRows() {
        FormView view = form("fl_leasecontractbill", 2, "startdate", "2026-01-01", "enddate", "2026-12-31");
        FormModel model = view.getModel();
        // Each entry is field, value, row, run in order against the same two rows. An empty tip
        // means the value is taken; otherwise the value stays as before and the latest tip must
        // match. Row 0 may not start before 2026-01-01 or end after 2026-12-31 or on its start;
        // row 1 may not start on or before row 0's end or start on its own end; row 0 may not end
        // on row 1's start.
        String[][] refused = {
                {"startrevdate", "2025-12-31", "0"}, {"endrevdate", "2027-01-01", "0"},
                {"startrevdate", "2026-01-01", "0"}, {"endrevdate", "2026-01-01", "0"},
                {"endrevdate", "2026-06-30", "0"}, {"startrevdate", "2026-06-30", "1"},
                {"endrevdate", "2026-07-31", "1"}, {"startrevdate", "2026-07-31", "1"},
                {"startrevdate", "2026-07-01", "1"}, {"endrevdate", "2026-07-01", "0"}};
        List<String> tips = List.of(tip(FlFormResourceEnum.RentPlanBillEdit_4), tip(FlFormResourceEnum.RentPlanBillEdit_7),
                "", tip(FlFormResourceEnum.RentPlanBillEdit_8), "", tip(FlFormResourceEnum.RentPlanBillEdit_5),
                "", tip(FlFormResourceEnum.RentPlanBillEdit_6), "", tip(FlFormResourceEnum.RentPlanBillEdit_10));
        for (int i = 0; i < refused.length; i++) {
            int row = Integer.parseInt(refused[i][2]);
            Object before = model.getValue(refused[i][0], row);
            view.postBack(refused[i][0], refused[i][1], row);
            String expected = tips.get(i);
            assertEquals(expected, expected.isEmpty() ? "" : view.tips.get(view.tips.size() - 1), refused[i][1]);
            assertEquals(expected.isEmpty() ? date(refused[i][1]) : before, model.getValue(refused[i][0], row));
        }
        // Six of the ten posts are refused, and row 0's pay date stays at the last accepted end,
        // 2026-06-30.
        assertEquals(6, view.tips.size());
        assertEquals(date("2026-06-30"), model.getValue("paydate", 0));
        // Even with the end date cleared, a new row starts the day after the previous row ends:
        // 2026-07-31 + 1 = 2026-08-01.
        view.postBack("enddate", "");
        model.createNewEntryRow("entry_rentplan");
        assertEquals(date("2026-08-01"), model.getValue("startrevdate", 2));

        // A row start date without a contract start date gives RentPlanBillEdit_16; a row end date
        // without a contract end date gives RentPlanBillEdit_17 and is not stored.
        FormView noStart = form("fl_leasecontractbill", 1, "enddate", "2026-12-31");
        noStart.postBack("startrevdate", "2026-01-01", 0);
        FormView noEnd = form("fl_leasecontractbill", 1, "startdate", "2026-01-01");
        noEnd.postBack("endrevdate", "2026-01-31", 0);
        assertEquals(List.of(tip(FlFormResourceEnum.RentPlanBillEdit_16)), noStart.tips);
        assertEquals(List.of(tip(FlFormResourceEnum.RentPlanBillEdit_17)), noEnd.tips);
        assertNull(noEnd.getModel().getValue("endrevdate", 0));
    }

    @Test
    void limitsPrincipalInterestAndTax() {
        FormView view = form("fl_payplanbill", 2, "startinterestrate", "5", "amount", "1000");
        FormModel model = view.getModel();
        view.postBack("rentamt", "600", 0);
        view.postBack("principal", "500", 0);
        view.postBack("rentamt", "400", 1);
        // 500 + 600 = 1100 exceeds the amount of 1000 (RentPlanBillEdit_11); 450 exceeds row 1's
        // rent of 400 (RentPlanBillEdit_14); interest 700 exceeds rent 600 (RentPlanBillEdit_12);
        // tax 200 exceeds interest 100 (RentPlanBillEdit_13).
        view.postBack("principal", "600", 1);
        view.postBack("principal", "450", 1);
        view.postBack("intamt", "700", 0);
        view.postBack("taxamt", "200", 0);
        assertEquals(List.of(tip(FlFormResourceEnum.RentPlanBillEdit_11), tip(FlFormResourceEnum.RentPlanBillEdit_14),
                tip(FlFormResourceEnum.RentPlanBillEdit_12), tip(FlFormResourceEnum.RentPlanBillEdit_13)), view.tips);
        // Refused values leave principal 0 on row 1, interest 100 on row 0 and tax 0; 400 then
        // fits both the rent and the amount.
        assertAmount("0", model.getValue("principal", 1));
        assertAmount("100", model.getValue("intamt", 0));
        assertAmount("0", model.getValue("taxamt", 0));
        view.postBack("principal", "400", 1);
        assertAmount("400", model.getValue("principal", 1));
    }

    @Test
    void newRowsTakeDefaultsAndExecutedRowsStay() {
        FormView view = form("fl_leasecontractbill", 1, "accountbank", "1", "startinterestrate", "5",
                "startdate", "2026-01-01", "enddate", "2026-12-31", "amount", "9000");
        FormModel model = view.getModel();
        // The first row's pay account comes from the header account bank.
        assertEquals(1L, ((DynamicObject) model.getValue("payacct", 0)).getPkValue());
        view.postBack("endrevdate", "2026-06-30", 0);
        view.postBack("rentamt", "1000", 0);
        view.postBack("principal", "900", 0);
        view.postBack("taxrate", "6", 0);
        model.createNewEntryRow("entry_rentplan");
        // The new row starts the day after row 0 ends and copies its tax rate, principal and
        // account.
        assertEquals(date("2026-07-01"), model.getValue("startrevdate", 1));
        assertAmount("6", model.getValue("taxrate", 1));
        assertAmount("900", model.getValue("principal", 1));
        assertEquals(1L, ((DynamicObject) model.getValue("payacct", 1)).getPkValue());
        view.postBack("endrevdate", "2026-12-31", 1);
        model.createNewEntryRow("entry_rentplan");
        // Once a row ends on the contract end date, the next row gets no start date.
        assertNull(model.getValue("startrevdate", 2));

        model.setValue("executestatus", "executed", 0);
        // An executed row cannot be deleted: the tip RentPlanBillEdit_18 appears and all three
        // rows stay.
        model.deleteEntryRows("entry_rentplan", 0);
        assertEquals(List.of(tip(FlFormResourceEnum.RentPlanBillEdit_18)), view.tips);
        assertEquals(3, model.getEntryRowCount("entry_rentplan"));
        view.postBack("rentamt", "500", 1);
        // Deleting row 1 (rent 500) leaves rents 1000 and 0, so the total is 1000 and row 0's
        // residue is 1000 - 1000 = 0.
        model.deleteEntryRows("entry_rentplan", 1);
        assertAmount("1000", model.getValue("totalamt"));
        assertAmount("0", model.getValue("residueamt", 0));
        DB.put("bd_accountbanks", "id", 2, "org", 1, "currency", 1, "acctclassify", "B");
        model.setValue("payacct", 2L, 1);
        // The inserted row takes account 1, and the row it pushes down keeps its account 2.
        model.insertEntryRow("entry_rentplan", 1);
        assertEquals(1L, ((DynamicObject) model.getValue("payacct", 1)).getPkValue());
        assertEquals(2L, ((DynamicObject) model.getValue("payacct", 2)).getPkValue());

        BillShowParameter history = new BillShowParameter();
        history.setFormId("fl_leasecontractbill");
        // Opened with openHistoryId, the form lets an executed row be deleted.
        history.setCustomParam("openHistoryId", 1L);
        FormView historic = FormHost.open(history);
        historic.getModel().createNewEntryRow("entry_rentplan");
        historic.getModel().setValue("executestatus", "executed", 0);
        historic.getModel().deleteEntryRows("entry_rentplan", 0);
        assertEquals(0, historic.getModel().getEntryRowCount("entry_rentplan"));
    }

    @Test
    void locksRowsByRateAndExecuteStatus() {
        FormView view = form("fl_payplanbill", 2);
        FormModel model = view.getModel();
        // With no rate, principal, interest, tax rate and tax amount are locked per row
        // (field#row) and interest is not required.
        assertTrue(view.disabled.containsAll(List.of("principal#0", "intamt#0", "taxrate#0", "taxamt#1")));
        assertFalse(view.isMustInput("intamt"));
        assertTrue(view.isMustInput("contract"));
        // A rate of 5 unlocks every row and makes the tax amount required.
        view.postBack("startinterestrate", "5");
        assertTrue(view.disabled.isEmpty());
        assertTrue(view.isMustInput("taxamt"));
        view.postBack("rentamt", "100", 0);
        view.postBack("rentamt", "200", 1);
        model.setValue("executestatus", "executed", 1);
        // Audit leaves executed rows editable; save locks row 1's pay date, rent, account and
        // notes.
        view.invokeOperation("audit");
        assertTrue(view.disabled.isEmpty());
        view.invokeOperation("save");
        assertTrue(view.disabled.containsAll(List.of("paydate#1", "rentamt#1", "payacct#1", "notes#1")));
        // Going back to rate 0 zeroes the unexecuted row's rent, keeps the executed row's 200 and
        // locks interest again.
        view.postBack("startinterestrate", "0");
        assertAmount("0", model.getValue("rentamt", 0));
        assertAmount("200", model.getValue("rentamt", 1));
        assertTrue(view.disabled.contains("intamt#0"));

        // The opening contract form does not lock executed rows and does not require interest.
        FormView opening = open("fl_leasecontractbill_init", contract("entry_rentplan",
                rows(new Object[]{"executestatus", "executed"})));
        assertFalse(opening.disabled.contains("rentamt#0"));
        assertFalse(opening.isMustInput("intamt"));
        // The apply form reads its rate from interestrate, so 4 unlocks the rows and requires
        // interest.
        FormView apply = form("fl_contract_apply", 1, "interestrate", "4");
        assertTrue(apply.disabled.isEmpty());
        assertTrue(apply.isMustInput("intamt"));
    }

    @Test
    void picksTheContractOfAPayPlanBill() {
        DB.put("bos_org", "id", 2, "name", "Other org");
        // Only FL-7 matches org 1, loan type finlease and audited status; FL-8 has another org and
        // FL-9 is a loan.
        Long mine = contract("billno", "FL-7", "org", 1, "loantype", "finlease", "billstatus", "C", "isinit", "0",
                "entry_rentplan", rows(new Object[]{"rentamt", 300}));
        contract("billno", "FL-8", "org", 2, "loantype", "finlease", "billstatus", "C", "isinit", "0");
        contract("billno", "FL-9", "org", 1, "loantype", "loan", "billstatus", "C", "isinit", "0");
        FormView view = form("fl_payplanbill", 0, "org", "1");
        view.click("contract", -1);
        ListShowParameter contracts = (ListShowParameter) view.lastShown();
        assertEquals("fl_leasecontractbill", contracts.getFormId());
        assertEquals(List.of(mine), rowIds(contracts));
        // Picking the contract fills its billno and rent rows without marking the bill changed.
        view.closeChild(contracts, mine);
        FormModel model = view.getModel();
        assertEquals("FL-7", model.getValue("contract"));
        assertAmount("300", model.getValue("rentamt", 0));
        assertFalse(model.getDataChanged());
    }

    @Test
    void payAccountPickerNeedsOrgAndCurrency() {
        DB.put("bos_org", "id", 2, "name", "Other org");
        // Accounts 2 to 5 each fail one condition: another org, a closed status, another currency,
        // or acctclassify C.
        DB.put("bd_accountbanks", "id", 2, "org", 2, "currency", 1, "acctclassify", "B");
        DB.put("bd_accountbanks", "id", 3, "org", 1, "currency", 1, "acctclassify", "B", "acctstatus", "closed");
        DB.put("bd_accountbanks", "id", 4, "org", 1, "currency", 2, "acctclassify", "B");
        DB.put("bd_accountbanks", "id", 5, "org", 1, "currency", 1, "acctclassify", "C");
        FormView view = form("fl_payplanbill", 1);
        // The picker returns null until org and currency are both set; the missing org gives
        // RentPlanBillEdit_19 and then the missing currency gives RentPlanBillEdit_20.
        assertNull(view.f7("payacct", 0));
        view.postBack("org", "1");
        assertNull(view.f7("payacct", 0));
        assertEquals(List.of(tip(FlFormResourceEnum.RentPlanBillEdit_19), tip(FlFormResourceEnum.RentPlanBillEdit_20)), view.tips);
        view.postBack("currency", "1");
        ListShowParameter accounts = view.f7("payacct", 0);
        assertEquals(List.of(1L), rowIds(accounts));
        view.closeChild(accounts, 1L);
        assertEquals(1L, ((DynamicObject) view.getModel().getValue("payacct", 0)).getPkValue());
    }
}
