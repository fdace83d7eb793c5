/*
 * Drives the contract transform apply form through a test host, posting values and clicks as a
 * user would and reading back the model, errors, tips and disabled fields. Opening with a contract
 * copies its header and both entries without marking the form changed; another contract replaces
 * that data and an empty one clears it. Start date, end date and term keep each other in step, and
 * the leasehold pickers offer only matching rows. Fixture.seed runs before each test.
 */
package kd.tmc.fl.formplugin.transform;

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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.DB;
import kd.bos.standin.FormHost;
import kd.bos.standin.FormModel;
import kd.bos.standin.FormView;
import kd.tmc.fl.Fixture;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

class ContractTransformApplyEditTest {

    @BeforeEach
    void seed() {
        Fixture.seed();
    }

    /**
     * Passes no pk, unlike the lock test, which opens stored bills by their pk.
     */
    private static FormView openNew() {
        return open("fl_contracttransformapply", null);
    }

    @Test
    void copiesReplacesAndClearsTheContractData() {
        // Fills every copied header field, one lease-info row and two rent-plan rows: the first
        // executed with a note, the second with a pay date, both paying from account 1.
        Long first = contract("leaseholdtype", "Vehicles", "leaseholdtypeid", 1, "leasehold", "Truck", "leaseholdid", 5,
                "repurchase", "1", "repurchaseamt", 100, "assetcount", 2, "unit", "pcs", "issyncdraw", true,
                "address", "Dock 3",
                "entry_leaseinfo", rows(new Object[]{"l_leasehold", "Crane", "l_leaseholdid", 6, "l_assetcount", 1}),
                "entry_rentplan", rows(new Object[]{"rentamt", 300, "payacct", 1, "executestatus", "executed", "notes", "n1"},
                        new Object[]{"rentamt", 700, "payacct", 1, "paydate", "2026-06-30"}));
        // Has one rent row with no account and no lease-info rows, so switching to it must drop
        // what the first contract left behind.
        Long second = contract("leasehold", "Bus", "leaseholdid", 9,
                "entry_rentplan", rows(new Object[]{"rentamt", 50}));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fl_contracttransformapply");
        // The contract id arrives as the loancontractbill custom parameter, so its data is copied
        // while the form opens, before any postback.
        parameter.setCustomParam("loancontractbill", first);
        FormView view = FormHost.open(parameter);
        FormModel model = view.getModel();
        assertEquals(List.of("Vehicles", 1L, "Truck", 5L, "1", "pcs", true, "Dock 3"), List.of(model.getValue("leaseholdtype"),
                model.getValue("leaseholdtypeid"), model.getValue("leasehold"), model.getValue("leaseholdid"),
                model.getValue("repurchase"), model.getValue("unit"), model.getValue("issyncdraw"), model.getValue("address")));
        assertAmount("100", model.getValue("repurchaseamt"));
        assertAmount("2", model.getValue("assetcount"));
        assertEquals("Crane", model.getValue("l_leasehold", 0));
        assertEquals(6L, model.getValue("l_leaseholdid", 0));
        assertEquals(2, model.getEntryRowCount("entry_rentplan"));
        assertEquals("executed", model.getValue("executestatus", 0));
        assertEquals("n1", model.getValue("notes", 0));
        assertEquals(date("2026-06-30"), model.getValue("paydate", 1));
        assertAmount("700", model.getValue("rentamt", 1));
        assertEquals(1L, ((DynamicObject) model.getValue("payacct", 1)).getPkValue());
        // The copy made while opening must not count as a user change.
        assertFalse(model.getDataChanged());

        // Replaces rather than merges: lease info empties, and the single rent row has no pay
        // account.
        view.postBack("loancontractbill", second.toString());
        assertEquals("Bus", model.getValue("leasehold"));
        assertEquals(9L, model.getValue("leaseholdid"));
        assertEquals(0, model.getEntryRowCount("entry_leaseinfo"));
        assertEquals(1, model.getEntryRowCount("entry_rentplan"));
        assertAmount("50", model.getValue("rentamt", 0));
        assertNull(model.getValue("payacct", 0));

        // An empty value resets text to "", ids to 0 and flags to false, empties the entries, and
        // still leaves the model unchanged.
        view.postBack("loancontractbill", "");
        assertEquals("", model.getValue("leasehold"));
        assertEquals(0L, model.getValue("leaseholdid"));
        assertEquals(false, model.getValue("issyncdraw"));
        assertEquals(0, model.getEntryRowCount("entry_rentplan"));
        assertFalse(model.getDataChanged());
    }

    @Test
    void termAndEndDateFollowEachOther() {
        FormView view = openNew();
        FormModel model = view.getModel();
        view.postBack("startdate", "2026-01-15");
        view.postBack("enddate", "2027-03-20");
        // 2026-01-15 plus 1 year is 2027-01-15, plus 2 months 2027-03-15, plus 5 days 2027-03-20,
        // hence 1y2m5d.
        assertEquals("1y2m5d", model.getValue("term"));
        view.postBack("term", "2y");
        // A term moves the end date: 2y after 2026-01-15 is 2028-01-15.
        assertEquals(date("2028-01-15"), model.getValue("enddate"));
        // An end date before the start gives exactly one error and restores the previous end date;
        // one equal to the start is accepted.
        view.postBack("enddate", "2026-01-14");
        assertEquals(List.of(FlFormResourceEnum.ContractTransformApplyEdit_0.loadKDString()), view.errors);
        assertEquals(date("2028-01-15"), model.getValue("enddate"));
        view.postBack("enddate", "2026-01-15");
        assertEquals(date("2026-01-15"), model.getValue("enddate"));
        // An unparsable term gives a tip, not an error, and leaves the end date alone.
        view.postBack("term", "two years");
        assertEquals(1, view.tips.size());
        assertEquals(date("2026-01-15"), model.getValue("enddate"));
        // Clearing either side clears the other, with no further error.
        view.postBack("term", "1m");
        view.postBack("enddate", "");
        assertEquals("", model.getValue("term"));
        view.postBack("term", "3d");
        view.postBack("term", "");
        assertNull(model.getValue("enddate"));
        assertEquals(1, view.errors.size());
    }

    @Test
    void leaseholdPickersWriteNameIdAndCardQuantity() {
        // Category 2 has status A and card 6 belongs to org 2, so the pickers must leave both out;
        // card 5 carries quantity 3 and unit pcs.
        DB.put("fa_assetcategory", "id", 1, "name", "Vehicles", "status", "C", "enable", "1");
        DB.put("fa_assetcategory", "id", 2, "name", "Draft", "status", "A", "enable", "1");
        DB.put("fa_card_real_base", "id", 5, "name", "Truck", "billstatus", "C", "assetcat", 1, "org", 1,
                "assetamount", 3, "unit", "pcs");
        DB.put("fa_card_real_base", "id", 6, "name", "Van", "billstatus", "C", "assetcat", 1, "org", 2);
        FormView view = openNew();
        FormModel model = view.getModel();
        // With no org set yet, the category list gets no use org.
        view.click("leaseholdtype", -1);
        assertNull(((ListShowParameter) view.lastShown()).getUseOrgId());
        view.postBack("org", "1");
        view.click("leaseholdtype", -1);
        ListShowParameter types = (ListShowParameter) view.lastShown();
        assertEquals(List.of(1L), rowIds(types));
        assertEquals(1L, types.getUseOrgId());
        // Closing the child with a pk acts as the user picking that row.
        view.closeChild(types, 1L);
        view.click("leasehold", -1);
        ListShowParameter cards = (ListShowParameter) view.lastShown();
        assertEquals(List.of(5L), rowIds(cards));
        view.closeChild(cards, 5L);
        // The card's name, id and unit are written, and its asset amount 3 becomes assetcount.
        assertEquals(List.of("Vehicles", 1L, "Truck", 5L, "pcs"), List.of(model.getValue("leaseholdtype"),
                model.getValue("leaseholdtypeid"), model.getValue("leasehold"), model.getValue("leaseholdid"), model.getValue("unit")));
        assertAmount("3", model.getValue("assetcount"));

        // The row-level picker fills the l_ fields of the clicked row.
        model.createNewEntryRow("entry_leaseinfo");
        view.click("l_leasehold", 0);
        view.closeChild(view.lastShown(), 5L);
        assertEquals("Truck", model.getValue("l_leasehold", 0));
        assertEquals(5L, model.getValue("l_leaseholdid", 0));
        assertAmount("3", model.getValue("l_assetcount", 0));
        assertEquals("pcs", model.getValue("l_unit", 0));
    }

    @Test
    void repurchaseIsLockedOnLoadForLeasebackWithoutSale() {
        // DB.put returns the stored entity, whose pk opens that bill; finproduct 3 disables
        // repurchase on load, 2 doesn't.
        assertTrue(open("fl_contracttransformapply", DB.put("fl_contracttransformapply", "finproduct", 3).getPkValue())
                .disabled.contains("repurchase"));
        assertFalse(open("fl_contracttransformapply", DB.put("fl_contracttransformapply", "finproduct", 2).getPkValue())
                .disabled.contains("repurchase"));
    }
}
