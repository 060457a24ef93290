// Stand-in for the low-code platform's SDK: the onboarding-confirmation extension interface.
package kd.sdk.hr.hom.business.onbrd;

public interface IConfirmOnbrdService {
    void beforeConfirmOnbrds(Object[] onbrdIds);
}
