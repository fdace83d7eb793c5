/*
 * The example: does the host's part and no more. It puts reference rows into the stand-in
 * database, then through the forms enters a lease contract with two rent plan rows, saves and
 * audits it, opens the contract list and tracks its rent payment bills, opens its pay plan bill
 * and a transform application from it, printing each form as plain text.
 */
package kd.tmc.fl.example;

import java.math.BigDecimal;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.DB;
import kd.bos.standin.FormHost;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;

/**
 * Holds only main, which runs the whole walk-through once; the private constructor below keeps the
 * class from being instantiated.
 */
public final class LeaseExample {
    private LeaseExample() {
    }

    public static void main(String[] args) {
        // The reference rows go in first because the contract's postBacks below name them by id:
        // org 1, currency 1, account 1, product 2, category 1 and card 1.
        DB.put("bos_org", "id", 1L, "name", "East Leasing Co.");
        DB.put("bd_currency", "id", 1L, "name", "CNY");
        DB.put("bd_accountbanks", "id", 1L, "name", "6222 0001", "org", 1L, "currency", 1L, "acctclassify", "B",
                "acctstatus", "normal");
        DB.put("fl_finproduct", "id", 1L, "name", "Finance lease", "financeleasetype", "financelease");
        // Product 2 is the sale-leaseback type; a finance-lease product would make the list's
        // pushreceipt stop with a tip, as the tests show.
        DB.put("fl_finproduct", "id", 2L, "name", "Sale-leaseback", "financeleasetype", "leasebacksale");
        DB.put("fa_assetcategory", "id", 1L, "name", "Vehicles", "status", "C", "enable", "1");
        // The card is in category 1 and org 1, so the leasehold picker lists it once category 1 is
        // picked as the leasehold type.
        DB.put("fa_card_real_base", "id", 1L, "name", "Truck", "billstatus", "C", "assetcat", 1L, "org", 1L,
                "assetamount", new BigDecimal("2"), "unit", "pcs");

        BillShowParameter newContract = new BillShowParameter();
        newContract.setFormId("fl_leasecontractbill");
        FormView contract = FormHost.open(newContract);
        contract.postBack("billno", "FL-2026-001");
        contract.postBack("org", "1");
        contract.postBack("currency", "1");
        contract.postBack("accountbank", "1");
        // The repurchase amount of 1000 stays under the amount of 1000000, so the form keeps it
        // instead of resetting it to 0.
        contract.postBack("finproduct", "2");
        contract.postBack("startdate", "2026-01-01");
        contract.postBack("enddate", "2026-12-31");
        contract.postBack("amount", "1000000");
        contract.postBack("startinterestrate", "5");
        contract.postBack("repurchaseamt", "1000");
        // Row -1 means a header field; each click opens a picker and closeChild returns pk 1 as
        // the choice. The type must come first because the leasehold list is filtered by the
        // chosen category.
        contract.click("leaseholdtype", -1);
        contract.closeChild(contract.lastShown(), 1L);
        contract.click("leasehold", -1);
        contract.closeChild(contract.lastShown(), 1L);
        // Each row is rent 520000 with principal 500000, so interest is 20000 and tax at 6% is
        // 20000*6/106 = 1132.08. The principals add up to the amount of 1000000, and the halves
        // meet without overlapping inside the contract period.
        String[][] plan = {{"2026-01-01", "2026-06-30", "520000", "500000"}, {"2026-07-01", "2026-12-31", "520000", "500000"}};
        for (int row = 0; row < plan.length; row++) {
            // The row must exist before postBack can address its index.
            contract.getModel().createNewEntryRow("entry_rentplan");
            contract.postBack("startrevdate", plan[row][0], row);
            contract.postBack("endrevdate", plan[row][1], row);
            contract.postBack("rentamt", plan[row][2], row);
            contract.postBack("principal", plan[row][3], row);
            contract.postBack("taxrate", "6", row);
        }
        // Save runs before audit so that audit acts on a stored bill.
        contract.invokeOperation("save");
        contract.invokeOperation("audit");
        System.out.println(contract.render());

        // The pk exists only after the save; the rent payment bills below point at it through
        // loancontractbill.
        Object contractId = contract.getModel().getDataEntity().getPkValue();
        DB.put("fl_rentpaybill", "billno", "RP-001", "loancontractbill", contractId);
        DB.put("fl_rentpaybill", "billno", "RP-002", "loancontractbill", contractId);
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setFormId("fl_leasecontractbill");
        // A ListShowParameter opens as a ListView, so the cast is needed for select and rows.
        ListView list = (ListView) FormHost.open(listParameter);
        // Without a selection, single-contract operations such as rentpayplan are cancelled.
        list.select(contractId);
        list.invokeOperation("trackrepay");
        // rentpayplan runs after trackrepay, so lastShown below is the pay plan bill of this
        // contract.
        list.invokeOperation("rentpayplan");
        System.out.println(list.render());

        System.out.println(FormHost.open(list.lastShown()).render());

        FormShowParameter transformParameter = new FormShowParameter();
        transformParameter.setFormId("fl_contracttransformapply");
        // The transform application gets its contract only through this custom parameter.
        transformParameter.setCustomParam("loancontractbill", contractId);
        System.out.println(FormHost.open(transformParameter).render());
    }
}
