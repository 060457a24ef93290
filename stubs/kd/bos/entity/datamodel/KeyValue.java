// Stand-in for the low-code platform: a keyed, named value with a sequence number (the import
// template's header groups and columns).
package kd.bos.entity.datamodel;

public class KeyValue {
    public String key;
    public String name;
    public Object value;
    public int seq;

    public KeyValue(String key, String name, Object value, int seq) {
        this.key = key;
        this.name = name;
        this.value = value;
        this.seq = seq;
    }
}
