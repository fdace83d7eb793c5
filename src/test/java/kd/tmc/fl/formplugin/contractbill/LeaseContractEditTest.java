/*
 * Tests the lease contract edit form by posting values as a user would and checking model values,
 * hidden and disabled fields, required fields, tips and the pickers the form shows. Before each
 * test the data is seeded again and a new unsaved contract is opened into view and model. Some
 * tests also store a contract with Fixture.contract and open it, to check what happens on load.
 */
package kd.tmc.fl.formplugin.contractbill;

import static kd.tmc.fl.Fixture.assertAmount;
import static kd.tmc.fl.Fixture.contract;
import static kd.tmc.fl.Fixture.date;
import static kd.tmc.fl.Fixture.open;
import static kd.tmc.fl.Fixture.rowIds;
import static kd.tmc.fl.Fixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.DB;
import kd.bos.standin.FormModel;
import kd.bos.standin.FormView;
import kd.tmc.fl.Fixture;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

class LeaseContractEditTest {
    private FormView view;
    private FormModel model;

    /**
     * Runs before every test, so no view, model or DB row carries over between tests.
     */
    @BeforeEach
    void openNewContract() {
        Fixture.seed();
        view = open("fl_leasecontractbill", null);
        model = view.getModel();
    }

    /**
     * Reference fields come back as DynamicObjects, so they are compared by pk.
     */
    private static Object pk(Object reference) {
        return ((DynamicObject) reference).getPkValue();
    }

    @Test
    void debtorFollowsTheOrgOnChangeAndOnLoad() {
        // The debtor takes the org both when the org is posted and when a stored contract loads;
        // the load must leave the data unchanged.
        view.postBack("org", "1");
        assertEquals(1L, pk(model.getValue("debtor")));
        FormView loaded = open("fl_leasecontractbill", contract("org", 1L));
        assertEquals(1L, pk(loaded.getModel().getValue("debtor")));
        assertFalse(loaded.getModel().getDataChanged());
    }

    @Test
    void financeProductRulesForDrawAndRepurchase() {
        // Product 1, a finance lease, sets drawway once and sync draw on, hides exactly those
        // three fields and sets repurchase "1". Product 3 sets repurchase "0" and disables it, and
        // product 2 sets it back and enables it.
        view.postBack("finproduct", "1");
        assertEquals("once", model.getValue("drawway"));
        assertEquals(true, model.getValue("issyncdraw"));
        assertEquals(Set.of("drawway", "issyncdraw", "fs_syncdraw"), view.hidden);
        assertEquals("1", model.getValue("repurchase"));
        view.postBack("finproduct", "3");
        assertEquals("0", model.getValue("repurchase"));
        assertTrue(view.disabled.contains("repurchase"));
        view.postBack("finproduct", "2");
        assertEquals("1", model.getValue("repurchase"));
        assertFalse(view.disabled.contains("repurchase"));

        // A stored contract keeps its stored repurchase "1" on load, yet with product 3 the field
        // is still disabled.
        FormView saved = open("fl_leasecontractbill", contract("finproduct", 3L, "repurchase", "1"));
        assertEquals("1", saved.getModel().getValue("repurchase"));
        assertTrue(saved.disabled.contains("repurchase"));
    }

    @Test
    void fillsRentTotalsOnLoad() {
        // payedrent adds only the executed rows, 200000 + 150000 = 350000, and unpayedrent is
        // totalamt minus that, 1000000 - 350000 = 650000; laontotalamt copies totalamt.
        Long id = contract("totalamt", 1000000, "repurchaseamt", 1, "entry_rentplan", rows(
                new Object[]{"rentamt", 200000, "executestatus", "executed"},
                new Object[]{"rentamt", 150000, "executestatus", "executed"},
                new Object[]{"rentamt", 400000, "executestatus", "unexecuted"}));
        IDataModel loaded = open("fl_leasecontractbill", id).getModel();
        assertAmount("1000000", loaded.getValue("laontotalamt"));
        assertAmount("350000", loaded.getValue("payedrent"));
        assertAmount("650000", loaded.getValue("unpayedrent"));
        assertFalse(loaded.getDataChanged());
        // A fresh open of the same contract, whose repurchase amount is 1, shows repurchaseamt as
        // required.
        assertTrue(open("fl_leasecontractbill", id).isMustInput("repurchaseamt"));
        // Without totalamt, laontotalamt falls back to the amount, here 800.
        assertAmount("800", open("fl_leasecontractbill", contract("amount", 800)).getModel().getValue("laontotalamt"));
    }

    @Test
    void syncDrawFollowsAmountWayAndDatesOnlyWhenOn() {
        // While issyncdraw is off, amount and dates leave the sync draw fields at 0 or null.
        view.postBack("amount", "500000");
        view.postBack("startdate", "2026-01-15");
        view.postBack("enddate", "2026-12-31");
        assertAmount("0", model.getValue("syncdrawamount"));
        assertNull(model.getValue("syncdrawdate"));
        assertNull(model.getValue("expiredate"));

        // Turning sync draw on copies the amount, 500000, and the end date into expiredate.
        view.postBack("issyncdraw", "1");
        assertAmount("500000", model.getValue("syncdrawamount"));
        assertEquals(date("2026-12-31"), model.getValue("expiredate"));
        view.postBack("syncdrawamount", "1000");
        // With drawway stage, the sync draw amount can be edited and keeps 1000; going back to
        // once disables it and copies the amount again.
        view.postBack("drawway", "stage");
        assertFalse(view.disabled.contains("syncdrawamount"));
        assertAmount("1000", model.getValue("syncdrawamount"));
        view.postBack("drawway", "once");
        assertTrue(view.disabled.contains("syncdrawamount"));
        assertAmount("500000", model.getValue("syncdrawamount"));

        view.postBack("startdate", "2026-02-01");
        assertEquals(date("2026-02-01"), model.getValue("syncdrawdate"));
        assertEquals(date("2026-02-01"), model.getValue("startintdate"));
        // expiredate is cleared first so the assertion shows that posting a term refills it from
        // the end date.
        model.setValue("expiredate", null);
        view.postBack("term", "1y");
        assertEquals(date("2026-12-31"), model.getValue("expiredate"));

        // A stored contract with sync draw on and a lender apply number gets its sync draw
        // currency and dates filled from its own fields on load.
        IDataModel loaded = open("fl_leasecontractbill", contract("issyncdraw", true, "lenderapplyno", "LA-1",
                "currency", 1L, "startdate", "2026-03-01", "enddate", "2027-02-28")).getModel();
        assertEquals(1L, pk(loaded.getValue("syncdrawcurrency")));
        assertEquals(date("2026-03-01"), loaded.getValue("syncdrawdate"));
        assertEquals(date("2026-03-01"), loaded.getValue("startintdate"));
        assertEquals(date("2027-02-28"), loaded.getValue("expiredate"));
    }

    @Test
    void zeroRateOrRateTypeClearsOverdueRates() {
        // With a rate of 5, overratetype percent zeroes overrate and keeps floatingratio, fixed
        // zeroes floatingratio and keeps overrate, and a rate of 0 zeroes both.
        view.postBack("startinterestrate", "5");
        view.postBack("floatingratio", "1.5");
        view.postBack("overrate", "8");
        view.postBack("overratetype", "percent");
        assertAmount("1.5", model.getValue("floatingratio"));
        assertAmount("0", model.getValue("overrate"));
        view.postBack("overrate", "8");
        view.postBack("overratetype", "fixed");
        assertAmount("0", model.getValue("floatingratio"));
        assertAmount("8", model.getValue("overrate"));
        view.postBack("floatingratio", "1.5");
        view.postBack("startinterestrate", "0");
        assertAmount("0", model.getValue("floatingratio"));
        assertAmount("0", model.getValue("overrate"));
    }

    @Test
    void repurchaseAmountMayNotExceedTheAmount() {
        // 120000 above the amount of 100000 is refused with LeaseContractEdit_0 and reset to 0; a
        // value equal to the amount is kept, and clearing the field adds no tip.
        view.postBack("amount", "100000");
        view.postBack("repurchaseamt", "120000");
        assertEquals(List.of(FlFormResourceEnum.LeaseContractEdit_0.loadKDString()), view.tips);
        assertAmount("0", model.getValue("repurchaseamt"));
        view.postBack("repurchaseamt", "100000");
        assertAmount("100000", model.getValue("repurchaseamt"));
        view.postBack("repurchaseamt", "");
        assertEquals(1, view.tips.size());
    }

    @Test
    void leaseholdPickersInHeaderAndRows() {
        // Category 2 has enable "0", so only category 1 is offered; card 6 belongs to category 2
        // and card 5 to category 1.
        DB.put("fa_assetcategory", "id", 1, "name", "Vehicles", "status", "C", "enable", "1");
        DB.put("fa_assetcategory", "id", 2, "name", "Retired", "status", "C", "enable", "0");
        DB.put("fa_card_real_base", "id", 5, "name", "Truck", "billstatus", "C", "assetcat", 1, "org", 1,
                "assetamount", 3, "unit", "pcs");
        DB.put("fa_card_real_base", "id", 6, "name", "Crane", "billstatus", "C", "assetcat", 2, "org", 1);
        // Before an org is posted, the type picker gets no use org.
        view.click("leaseholdtype", -1);
        assertNull(((ListShowParameter) view.lastShown()).getUseOrgId());
        view.postBack("org", "1");
        // With org 1 set, the picker carries use org 1 and selected row 0.
        view.click("leaseholdtype", -1);
        ListShowParameter types = (ListShowParameter) view.lastShown();
        assertEquals(1L, types.getUseOrgId());
        assertEquals(0L, types.getSelectedRow());
        assertEquals(List.of(1L), rowIds(types));
        // Closing without a choice sets the type to an empty string; closing with pk 1 sets the
        // name and the id.
        view.closeChild(types);
        assertEquals("", model.getValue("leaseholdtype"));
        view.closeChild(types, 1L);
        assertEquals("Vehicles", model.getValue("leaseholdtype"));
        assertEquals(1L, model.getValue("leaseholdtypeid"));

        view.click("leasehold", -1);
        ListShowParameter cards = (ListShowParameter) view.lastShown();
        assertEquals(List.of(5L), rowIds(cards));
        // Picking card 5 fills the leasehold name, id, asset count 3 and unit.
        view.closeChild(cards, 5L);
        assertEquals("Truck", model.getValue("leasehold"));
        assertEquals(5L, model.getValue("leaseholdid"));
        assertAmount("3", model.getValue("assetcount"));
        assertEquals("pcs", model.getValue("unit"));
        // Typing a type text by hand clears the picked leasehold and sets both ids to 0.
        view.postBack("leaseholdtype", "Other");
        assertEquals("", model.getValue("leasehold"));
        assertEquals(0L, model.getValue("leaseholdid"));
        assertEquals(0L, model.getValue("leaseholdtypeid"));

        // Two rows are made so the test can show that picking on row 1 leaves row 0 alone; row 1
        // takes category 2, so its card list holds only card 6.
        view.getModel().createNewEntryRow("entry_leaseinfo");
        view.getModel().createNewEntryRow("entry_leaseinfo");
        view.click("l_leaseholdtype", 1);
        view.closeChild(view.lastShown(), 2L);
        view.click("l_leasehold", 1);
        cards = (ListShowParameter) view.lastShown();
        assertEquals(List.of(6L), rowIds(cards));
        view.closeChild(cards, 6L);
        assertEquals("Crane", model.getValue("l_leasehold", 1));
        assertEquals(6L, model.getValue("l_leaseholdid", 1));
        assertEquals(2L, model.getValue("l_leaseholdtypeid", 1));
        // l_pushrealcard is set on the row whose leasehold was picked, not on row 0.
        assertEquals(true, model.getValue("l_pushrealcard", 1));
        assertEquals(false, model.getValue("l_pushrealcard", 0));
        view.postBack("l_leaseholdtype", "Other", 1);
        assertEquals("", model.getValue("l_leasehold", 1));
        assertEquals(0L, model.getValue("l_leaseholdid", 1));
    }

    @Test
    void endRevDateSetsThePayDateOfItsRowOnly() {
        // A pay date comes only from an end revenue date posted on the same row; row 0, not
        // posted, keeps null.
        view.postBack("startdate", "2026-01-01");
        view.postBack("enddate", "2026-12-31");
        model.createNewEntryRow("entry_rentplan");
        model.createNewEntryRow("entry_rentplan");
        view.postBack("endrevdate", "2026-09-30", 1);
        assertEquals(date("2026-09-30"), model.getValue("paydate", 1));
        assertNull(model.getValue("paydate", 0));
    }

    @Test
    void refusesReceiptsForFinanceLeaseProducts() {
        // A finance-lease product stops pushreceipt with tip LeaseContractList_0 and a null
        // result; product 2 returns a result.
        FormView financeLease = open("fl_leasecontractbill", contract("finproduct", 1L));
        assertNull(financeLease.invokeOperation("pushreceipt"));
        assertEquals(List.of(FlFormResourceEnum.LeaseContractList_0.loadKDString()), financeLease.tips);
        assertNotNull(open("fl_leasecontractbill", contract("finproduct", 2L)).invokeOperation("pushreceipt"));
    }
}
