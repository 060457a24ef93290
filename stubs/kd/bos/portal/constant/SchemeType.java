// Stand-in for the low-code platform's portal: the kinds of card-layout schemes.
package kd.bos.portal.constant;

public enum SchemeType {
    UserScheme, SysDefScheme
}
