// Stand-in for the low-code platform: hears entries in a search box.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent event);
}
