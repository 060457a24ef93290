/*
 * Message scenes, each with a scene number, a message title and a content template.
 */
package kd.hr.hom.common.enums;

/**
 * 消息场景：发送的消息的标题与内容（%s 为候选人姓名）
 */
public enum RuleEngineSceneNumberEnum {

    /** 资料审核不通过 */
    COLLECT_APPROVE_FAIL("hom_collect_approve_fail", "入职资料审核不通过", "%s的入职资料审核不通过，请重新采集。");

    private final String number;

    private final String title;

    /**
     * Plain-text template, not a localized resource, with one %s placeholder. For example,
     * String.format(content, name) puts the candidate's name in front.
     */
    private final String content;

    RuleEngineSceneNumberEnum(String number, String title, String content) {
        this.number = number;
        this.title = title;
        this.content = content;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
