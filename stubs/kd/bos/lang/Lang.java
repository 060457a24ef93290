// Stand-in for the low-code platform: the languages a session can use.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW;

    public static Lang from(String number) {
        return valueOf(number);
    }
}
