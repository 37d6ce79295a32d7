/*
 * Sends every tap on the view it is attached to on to its owning TaskDialog's handleClick.
 */
package app.task;

import android.view.View;

class DialogClickListener implements View.OnClickListener {
    final TaskDialog owner;
    DialogClickListener(TaskDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.handleClick();
    }
}
