/*
 * Passes a tap on the disagree button to the owning PolicyDialog, which records consent as refused
 * through confirmPolicy(false).
 */
package app.task;

import android.view.View;

class DisagreeClickListener implements android.view.View.OnClickListener {

    final PolicyDialog policyDialog;
    DisagreeClickListener(PolicyDialog dialog) {
        this.policyDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 确认用户不同意授权
        this.policyDialog.confirmPolicy(false);
    }
}
