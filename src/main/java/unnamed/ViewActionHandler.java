/*
 * Declares a callback that performs an action on a View, with ActionBase as the common type of the
 * nested variants, none of which adds members.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public interface ViewActionHandler {
    boolean perform(View view, ActionBase actionBase);

    abstract class ActionBase {
        static {
            new Bundle();
        }

        /**
         * No-op unless a subclass overrides it.
         */
        public void handleBundle(Bundle bundle) {
        }
    }

    final class ActionVariantD extends ActionBase {
    }

    final class ActionVariantC extends ActionBase {
    }

    final class ActionVariantE extends ActionBase {
    }

    final class ActionVariantB extends ActionBase {
    }

    final class ActionVariantG extends ActionBase {
    }

    final class ActionVariantF extends ActionBase {
    }

    final class ActionVariantH extends ActionBase {
    }
}
