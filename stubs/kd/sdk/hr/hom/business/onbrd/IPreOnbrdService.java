// Stand-in for the low-code platform's SDK: the pre-onboarding extension interface.
package kd.sdk.hr.hom.business.onbrd;

import java.util.List;

import kd.hrmp.hies.entry.common.plugin.impt.AfterQueryRefBdEventArgs;

public interface IPreOnbrdService {
    void validateData(AfterQueryRefBdEventArgs args);

    void preOnbrdTemplateVisibleColumn(List<String> removeHeadColumns);
}
