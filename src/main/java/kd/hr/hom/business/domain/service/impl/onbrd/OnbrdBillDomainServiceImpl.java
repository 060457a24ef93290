/*
 * Reads and updates onboarding bills through one helper for hom_onbrdinfo that all instances
 * share, and derives enroll-status checks from the enrollstatus field. generateViewForEnrollStatus
 * builds on isCanOperate, which in turn loads the bill through findOnbrdBillById.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

public class OnbrdBillDomainServiceImpl implements IOnbrdBillDomainService {

    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    @Override
    public DynamicObject findOnbrdBill(String properties, QFilter[] filters) {
        // Limits the query to one row and returns null when nothing matches.
        DynamicObject[] bills = ONBRD_HELPER.query(properties, filters, null, 1);
        return bills.length == 0 ? null : bills[0];
    }

    @Override
    public DynamicObject findOnbrdBillById(String properties, Long id) {
        return ONBRD_HELPER.queryOne(properties, new QFilter("id", "=", id));
    }

    @Override
    public DynamicObject[] findOnbrdBills(String properties, QFilter[] filters) {
        return OnbrdBillRepository.findOnbrdBills(properties, filters);
    }

    @Override
    public int getCount(QFilter[] filters) {
        // Counts by loading the matching ids and taking the array length.
        return ONBRD_HELPER.query("id", filters).length;
    }

    @Override
    public void saveOnbrdBillInfo(DynamicObject onbrdBill) {
        ONBRD_HELPER.update(new DynamicObject[]{onbrdBill});
    }

    @Override
    public boolean isEnrolled(Long onbrdId) {
        DynamicObject bill = findOnbrdBillById("enrollstatus", onbrdId);
        // Compares the enum's string form with the stored status; a bill that is not found gives
        // false.
        return bill != null && OnbrdStatusEnum.HAS_ONBRD.toString().equals(bill.getString("enrollstatus"));
    }

    @Override
    public boolean isCanOperate(long onbrdId) {
        DynamicObject bill = findOnbrdBillById("enrollstatus", onbrdId);
        // True for a bill that is already enrolled or broken up, and false when the bill is not
        // found.
        return bill != null && (OnbrdStatusEnum.HAS_ONBRD.toString().equals(bill.getString("enrollstatus"))
                || OnbrdStatusEnum.BREAK_UP.toString().equals(bill.getString("enrollstatus")));
    }

    @Override
    public void generateViewForEnrollStatus(Long onbrdId, IFormView view, String[] keys) {
        // Hides the keys only for such bills; a null id leaves the view unchanged.
        if (onbrdId != null && isCanOperate(onbrdId)) {
            view.setVisible(Boolean.FALSE, keys);
        }
    }
}
