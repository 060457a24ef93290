// Stand-in for the low-code platform's import framework: one row of an import template, as JSON
// under the entry's key ({"entryentity": {field: value}}), with its row number in the template.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final int rowNum;
    private final JSONObject data;

    public ImportBillData(int rowNum, JSONObject data) {
        this.rowNum = rowNum;
        this.data = data;
    }

    public int getRowNum() {
        return rowNum;
    }

    public JSONObject getData() {
        return data;
    }
}
