/*
 * Wraps one data item with its error messages, tip messages and context parameters. The data
 * reference is fixed at construction, while the two message lists and the context map only grow
 * through the add methods. The first-message getters return null when their list is empty.
 */
package kd.hr.hom.common.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一份业务数据的处理结果：数据本身、校验不通过的错误信息、需用户确认的提示信息，
 * 以及后续处理要用到的上下文参数
 */
public class DataDiv<T> {

    private final T data;

    private final List<String> errMsgs = new ArrayList<>();

    private final List<String> tipMsgs = new ArrayList<>();

    private final Map<String, Object> contextParams = new HashMap<>();

    public DataDiv(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void addErrMsg(String msg) {
        errMsgs.add(msg);
    }

    public boolean hasErrMsg() {
        return !errMsgs.isEmpty();
    }

    public String getFirstErrMsg() {
        return hasErrMsg() ? errMsgs.get(0) : null;
    }

    public void addTipMsg(String msg) {
        tipMsgs.add(msg);
    }

    public boolean hasTipMsg() {
        return !tipMsgs.isEmpty();
    }

    public String getFirstTipMsg() {
        return hasTipMsg() ? tipMsgs.get(0) : null;
    }

    public Object getContextParam(String key) {
        return contextParams.get(key);
    }

    /**
     * A repeated key overwrites the earlier value; HashMap accepts null values, so getContextParam
     * cannot tell a stored null from a missing key.
     */
    public void addContextParam(String key, Object value) {
        contextParams.put(key, value);
    }
}
