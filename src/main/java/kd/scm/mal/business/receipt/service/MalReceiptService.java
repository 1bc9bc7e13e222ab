package kd.scm.mal.business.receipt.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.receipt.entity.MalReceipt;

/**
 * Receipt addresses of the current user.
 */
public class MalReceiptService {

    /** The user's default receipt address for the org, or one with id 0 when there is none. */
    public MalReceipt getDefaultReceiptByOrg(Long orgId) {
        DynamicObject receipt = QueryServiceHelper.queryOne("mal_receipt", "id,mapaddress,admindivision",
            new QFilter("creator", "=", RequestContext.get().getCurrUserId()).and(new QFilter("org", "=", orgId))
                .and(new QFilter("isdefault", "=", "1")).toArray());
        return receipt == null ? new MalReceipt(0L, null, null)
            : new MalReceipt(receipt.getLong("id"), receipt.getString("mapaddress"), receipt.getString("admindivision"));
    }
}
