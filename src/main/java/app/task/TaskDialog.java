package app.task;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Base of the task dialogs: its close view dismisses it.
 */
public class TaskDialog extends Dialog {

    public TaskDialog(Context context, int theme) {
        super(context, theme);
    }

    protected void bindCloseView(View closeView) {
        closeView.setOnClickListener(new DialogClickListener(this));
    }

    public void handleClick() {
        dismiss();
    }
}
