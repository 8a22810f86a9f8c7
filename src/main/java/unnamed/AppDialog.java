package unnamed;

import android.content.Context;
import androidx.appcompat.app.AppCompatDialog;

public class AppDialog extends AppCompatDialog {
    protected AppDialog(DialogBuilder builder) { super(builder.context); }

    public static class DialogBuilder {
        protected final Context context;
        public DialogBuilder(Context context) { this.context = context; }
    }
    public static class Builder extends DialogBuilder {
        public Builder(Context context) { super(context); }
    }
    public interface DialogButtonListener { void onClick(AppDialog dialog, DialogAction which); }
}
