// Stand-in for the low-code platform's print engine: a custom data source of a print template, for
// the printed bill.
package kd.bos.print.core.data.datasource;

public class CustomDataSource {
    private final String dsName;
    private final Object pkId;

    public CustomDataSource(String dsName, Object pkId) {
        this.dsName = dsName;
        this.pkId = pkId;
    }

    public String getDsName() {
        return dsName;
    }

    public Object getPkId() {
        return pkId;
    }
}
