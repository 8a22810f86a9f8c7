// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a standing subscription of listeners to a service's events.
package com.connectsdk.service.command;

import java.util.List;

public interface ServiceSubscription<T> {
    T addListener(T listener);

    List<T> getListeners();
}
