/*
 * Applies to requests whose conditions are required, and negates the Boolean value tracked through
 * the app container's flag tracker.
 */
package unnamed;

import android.content.Context;

public class InvertedBooleanFilter2 extends BaseFilter<Boolean> {

    public InvertedBooleanFilter2(Context context) {
        super(AppContainer.getInstance(context).getFlagTracker());
    }

    @Override
    boolean matches(FilterRequest filterRequest) {
        return filterRequest.conditions.isRequired();
    }

    @Override
    boolean invert(Boolean value) {
        return !value;
    }
}
