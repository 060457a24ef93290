// Stand-in for the low-code platform: a multi-language text field of an entity.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
}
