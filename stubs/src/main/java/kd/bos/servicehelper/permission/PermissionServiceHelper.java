// Stand-in for the form platform (kd.bos): a user may use a form when the "grants" list of the
// user's bos_user row names the form's entity number, or "*".
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DataStore;

public class PermissionServiceHelper {

    public static boolean hasEntityPermission(long userId, String entityNumber) {
        for (Map<String, Object> user : DataStore.rows("bos_user")) {
            if (String.valueOf(userId).equals(String.valueOf(user.get("id"))) && user.get("grants") instanceof List) {
                List<?> grants = (List<?>) user.get("grants");
                return grants.contains(entityNumber) || grants.contains("*");
            }
        }
        return false;
    }
}
