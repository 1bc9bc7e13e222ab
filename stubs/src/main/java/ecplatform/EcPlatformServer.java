// Stand-in for an outside e-commerce platform's goods service, which cannot be had here. It
// answers from the data file's "@ecplatform": {"<source>": {"<sku>": {"price": 59.9,
// "stock": "有货"}}}; a sku the platform does not know gets no answer (null).
package ecplatform;

import java.util.Map;

import kd.bos.servicehelper.DataStore;

public class EcPlatformServer {

    /** The price and stock text of a sku, as the platform would give them for a delivery area. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> query(String source, String sku, String admindivisionId) {
        Map<String, Map<String, Map<String, Object>>> platforms = (Map<String, Map<String, Map<String, Object>>>) DataStore.setting("@ecplatform");
        Map<String, Map<String, Object>> skus = platforms == null ? null : platforms.get(source);
        return skus == null ? null : skus.get(sku);
    }
}
