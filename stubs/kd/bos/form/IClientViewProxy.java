// Stand-in for the low-code platform: sends a form's changes to the client; a field property set
// here is what the view shows for the field (its value "v", as the view's control value).
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);
}
