// Stand-in for the form platform (kd.bos): the page's string cache.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    default void put(java.util.Map<String, String> values) {
        values.forEach(this::put);
    }
}
