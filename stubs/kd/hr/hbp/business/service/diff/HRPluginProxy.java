// Stand-in for the low-code platform's HR extension points: the proxy over the extensions that
// are registered for an extension interface. None is registered here, so callReplace calls
// nothing, returns an empty list, and the caller's own default path runs.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(plugin -> results.add(call.apply(plugin)));
        return results;
    }
}
