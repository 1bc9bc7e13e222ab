// Stand-in for an outside e-commerce platform's goods service, which cannot be had here. It
// answers from the data file's "@ecplatform": {"<source>": {"<sku>": {"price": 59.9,
// "stock": "有货", "promise": "...", "areas": {"<admindivision>": "<stock there>"}, and the
// goods' own fields (name, model, unit, supplier, ...)}}}; a sku the platform does not know gets
// no answer (null).
package ecplatform;

import java.util.Map;

import kd.bos.servicehelper.DataStore;

public class EcPlatformServer {

    /** A sku's goods, price, stock text and promise, as the platform gives them for a delivery area. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> query(String source, String sku, String admindivisionId) {
        Map<String, Map<String, Map<String, Object>>> platforms = (Map<String, Map<String, Map<String, Object>>>) DataStore.setting("@ecplatform");
        Map<String, Map<String, Object>> skus = platforms == null ? null : platforms.get(source);
        Map<String, Object> goods = skus == null ? null : skus.get(sku);
        if (goods == null) {
            return null;
        }
        Map<String, Object> answer = new java.util.LinkedHashMap<>(goods);
        Map<String, Object> areas = (Map<String, Object>) goods.get("areas");
        if (areas != null && areas.containsKey(admindivisionId)) {
            answer.put("stock", areas.get(admindivisionId));
        }
        return answer;
    }
}
