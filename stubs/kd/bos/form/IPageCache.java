// Stand-in for the low-code platform: a page's string cache, kept across its requests.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void saveChanges();
}
