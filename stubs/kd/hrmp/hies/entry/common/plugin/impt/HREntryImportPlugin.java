// Stand-in for the low-code platform's import framework: the plug-in of an entry import; every
// event does nothing unless the plug-in overrides it.
package kd.hrmp.hies.entry.common.plugin.impt;

public interface HREntryImportPlugin {
    default void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
    }

    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void beforeValidate(BeforeValidateEventArgs args) {
    }

    default void afterValidate(AfterValidateEventArgs args) {
    }

    default void beforeBackFillData(BeforeBackFillDataEventArgs args) {
    }

    default void afterBackFillData(AfterBackFillDataEventArgs args) {
    }
}
