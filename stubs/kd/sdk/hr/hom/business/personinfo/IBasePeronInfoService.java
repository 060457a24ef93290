// Stand-in for the low-code platform's SDK: the base of the candidate-info extension interfaces.
package kd.sdk.hr.hom.business.personinfo;

public interface IBasePeronInfoService {
    /** The fields (comma list) that the edit dialog reads. */
    String getExtProperties();
}
