// Stand-in for the form platform (kd.bos): the current request's user, the data file's "@user"
// row of bos_user, and that user's org.
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

public class RequestContext {

    public enum Lang {
        zh_CN
    }

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        Object user = DataStore.setting("@user");
        return user == null ? 0L : Long.parseLong(String.valueOf(user));
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public long getOrgId() {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "org", new QFilter("id", "=", getCurrUserId()).toArray());
        return user == null ? 0L : user.getLong("org");
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }
}
