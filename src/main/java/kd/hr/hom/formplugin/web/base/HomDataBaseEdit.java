/*
 * Base for candidate-file edit popups, offering two helpers: a confirmation before discarding
 * unsaved changes, and filling fields from OCR text with date recognition. clickCancelChanged
 * stores the confirm's callback id in the page cache. confirmCallBack acts only on a reply
 * carrying that stored id; it clears the id, and on Yes it sets isalreadyclose and closes the
 * view.
 */
package kd.hr.hom.formplugin.web.base;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 候选人档案编辑弹窗的基类：放弃修改退出的确认、按 OCR 识别结果赋值。
 * <p>
 * 页面缓存 isalreadyclose 有值时，弹窗可直接关闭，不再询问未保存的修改（保存成功或确认放弃修改后写入）。
 */
public class HomDataBaseEdit extends HRDataBaseEdit {

    /** 可直接关闭的标记 */
    protected static final String KEY_ISALREADYCLOSE = "isalreadyclose";

    /** 等待回答的放弃修改确认 */
    private static final String KEY_CANCEL_CHANGED_CALLBACK = "cancelchangedcallback";

    /** OCR 识别的日期文本格式 */
    private static final String[] OCR_DATE_PATTERNS = {"yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd", "yyyy年MM月dd日",
            "yyyy-MM", "yyyy/MM", "yyyy.MM", "yyyy年MM月"};

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Confirm boxes on the same page that use other callback ids do not match the stored id
        // and are ignored here.
        String callBackId = getPageCache().get(KEY_CANCEL_CHANGED_CALLBACK);
        if (callBackId == null || !HRStringUtils.equals(callBackId, messageBoxClosedEvent.getCallBackId())) {
            return;
        }
        // The pending id is cleared before the answer is checked, so a Cancel also ends this
        // confirmation.
        getPageCache().remove(KEY_CANCEL_CHANGED_CALLBACK);
        if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            // 放弃修改：不再询问，直接关闭
            getPageCache().put(KEY_ISALREADYCLOSE, "1");
            getView().close();
        }
    }

    /**
     * 有未保存的修改时询问是否放弃修改，确认后关闭弹窗
     *
     * @param callBackId 确认框的回调标识
     */
    protected void clickCancelChanged(String callBackId) {
        getPageCache().put(KEY_CANCEL_CHANGED_CALLBACK, callBackId);
        getView().showConfirm(ResManager.loadKDString("当前页面有修改未保存，确认放弃修改并退出？", "HomDataBaseEdit_0",
                "hr-hom-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(callBackId, this));
    }

    /**
     * 按 OCR 识别的文本给字段赋值：识别为日期的文本转为日期，空文本不赋值
     */
    protected void setFieldValueWithOcr(String fieldKey, String ocrText) {
        if (HRStringUtils.isBlank(ocrText)) {
            return;
        }
        String text = ocrText.trim();
        Date date = parseOcrDate(text);
        // Text that parses as a date is stored as a Date, and anything else is stored as the
        // trimmed text. A year-month text such as one shaped yyyy/MM becomes the first day of that
        // month.
        getModel().setValue(fieldKey, date == null ? text : date);
    }

    private Date parseOcrDate(String text) {
        // Patterns are tried in array order, with full dates before year-month forms, and the
        // first full match wins.
        for (String pattern : OCR_DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects an out-of-range month or day instead of rolling it into
            // the next month.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The whole text must be consumed. Text with a valid date followed by extra characters
            // stays plain text instead of becoming a date parsed from its prefix.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
