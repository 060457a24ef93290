// Stand-in for the low-code platform's import framework: what an entry import reports: the rows
// (numbered from 1 in the template; 0 is the template itself) it did not write, with their
// messages.
package kd.hrmp.hies.entry.core.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EntryImportResult {
    private final Map<Integer, List<String>> failures = new TreeMap<>();

    void fail(int rowNum, String message) {
        failures.computeIfAbsent(rowNum, k -> new ArrayList<>()).add(message);
    }

    boolean hasFailed(int rowNum) {
        return failures.containsKey(rowNum);
    }

    public Map<Integer, List<String>> getFailures() {
        return failures;
    }
}
