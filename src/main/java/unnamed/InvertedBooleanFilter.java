/*
 * Filter on the app settings that rejects false conditions and applies only when the request's
 * options are enabled.
 */
package unnamed;

import android.content.Context;

public class InvertedBooleanFilter extends BaseFilter<Boolean> {
    public InvertedBooleanFilter(Context p_context) {
        super(AppContainer.get(p_context).getSettings());
    }

    @Override
    boolean rejects(Boolean condition) {
        // A null condition throws NullPointerException when unboxed.
        return !condition;
    }

    @Override
    boolean isAllowed(FilterRequest p_request) {
        return p_request.options.isEnabled();
    }
}
