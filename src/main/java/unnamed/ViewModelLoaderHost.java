package unnamed;

import androidx.lifecycle.ViewModelStoreOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class ViewModelLoaderHost {
    /**
     * Creates a {@link ViewModelLoaderHost} backed by the given owner's view model store.
     *
     * @param host the owner of the view model store
     * @return new instance of {@link ViewModelLoaderHost}
     */
    public static <T extends androidx.lifecycle.LifecycleOwner & ViewModelStoreOwner> ViewModelLoaderHost create(T host) {
        // The host and its view model store come from the same object, so the type bound requires
        // both interfaces.
        return new ViewModelLoaderImpl(host, host.getViewModelStore());
    }

    public abstract void reset();

    @Deprecated public abstract void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
