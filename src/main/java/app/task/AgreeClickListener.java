/*
 * Passes a tap on the agree button to the owning PolicyDialog, which records consent as granted
 * through confirmPolicy(true).
 */
package app.task;

import android.view.View;

class AgreeClickListener implements android.view.View.OnClickListener {

    final PolicyDialog policyDialog;
    AgreeClickListener(PolicyDialog dialog) {
        this.policyDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 确认用户同意授权
        this.policyDialog.confirmPolicy(true);
    }
}
