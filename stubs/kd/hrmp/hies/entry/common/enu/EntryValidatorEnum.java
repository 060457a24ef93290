// Stand-in for the low-code platform's import framework: the kinds of row validators a plug-in may
// set.
package kd.hrmp.hies.entry.common.enu;

public enum EntryValidatorEnum {
    CUSTOM_VALIDATOR
}
