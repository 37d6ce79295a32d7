/*
 * Shows a policy consent dialog that cannot be cancelled. Its WebView loads a remote page chosen
 * by the SDK language, and it has agree and disagree buttons. Each button goes through its own
 * listener class to confirmPolicy. That method saves the choice in SdkInfo and the cache helper,
 * calls the AppContext listeners and closes the dialog. PolicyWebViewClient hides the progress bar
 * and shows the page once loading finishes. AppContext.policyDialogShowing is set to true in
 * onCreate and cleared in confirmPolicy, so other code can tell whether the dialog is still open.
 */
package app.task;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.magic.lib.R;

/**
 *  GDPR 欧盟政策同意Dialog
 */
public class PolicyDialog extends Dialog {

    /**
     * These two fields are package-private because PolicyWebViewClient switches their visibility
     * directly when the page finishes loading.
     */
    View progressBar;
    WebView webView;
    private View disagreeButton, agreeButton;

    private String policyUrl = "";

    public PolicyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义的弹窗界面
        setContentView(R.layout.magic_protocol_dialog);

        progressBar = findViewById(R.id.magic_progressbar);
        disagreeButton = findViewById(R.id.magic_disagree);
        agreeButton = findViewById(R.id.magic_agree);
        disagreeButton.setOnClickListener(new DisagreeClickListener(this));
        agreeButton.setOnClickListener(new AgreeClickListener(this));

        webView = findViewById(R.id.magic_webView);
        webView.setWebViewClient(new PolicyWebViewClient(PolicyDialog.this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.WHITE);

        final String lang = SdkInfo.language;
        // The page address is built from the host domain and the language code; for example,
        // language "en" gives a path ending in "/res/gdpr/en.html".
        policyUrl = "https://img." + SdkInfo.hostDomain + "/res/gdpr/" + lang + ".html";

        if (!TextUtils.isEmpty(policyUrl)) {
            webView.loadUrl(policyUrl);
        }
        // Back presses and taps outside the dialog do not close it, so the agree and disagree
        // buttons are the only ways out.
        setCancelable(false);
        // Set dialog width/height
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width and height are each 90% of the display, truncated to int; a 1080x1920 display
        // gives 972x1728.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        lp.height = (int) (display.getHeight() * 0.9); // 设置高度
        getWindow().setAttributes(lp);
        // A transparent window background leaves the layout to draw its own background and corners
        // inside the 90% window.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppContext.policyDialogShowing = true;

    }

    /**
     * Confirm privacy policy
     */
    public void confirmPolicy(boolean agree) {
        try {
            // 该情况下不保存确认结果，直接关闭
            if (SdkInfo.gdprRestricted && SdkInfo.gdprMode == 0) {
                // In this case the choice is not saved and no listener is called; only the showing
                // flag is cleared before the dialog closes.
                AppContext.policyDialogShowing = false;
                PolicyDialog.this.dismiss();
                return;
            }
            if (null != AppContext.policyListener) {
                if (agree) {
                    // The listener is called before the choice is written to SdkInfo and the
                    // cache, so it still sees the old stored values.
                    AppContext.policyListener.agree();
                } else {
                    AppContext.policyListener.disagree();
                }
            }
            SdkInfo.agreePolicy = agree;
            SdkConfig.cacheHelper.put("agree_policy", SdkInfo.agreePolicy);

            SdkInfo.confirmGdpr = true;
            // Both keys are written on every normal path, so the next start can tell that the user
            // has answered and what the answer was.
            SdkConfig.cacheHelper.put("confirm_gdpr", SdkInfo.confirmGdpr);
            // The confirm listener is called only when notifyOnConfirm is set and a listener is
            // registered.
            if (SdkInfo.notifyOnConfirm) {
                if (null != AppContext.confirmListener) {
                    AppContext.confirmListener.onCall();
                }
            }

            Logger.debug("gdpr set confirm_gdpr=" + SdkInfo.confirmGdpr + ",agree=" + SdkInfo.agreePolicy);
            AppContext.policyDialogShowing = false;

            // dismiss
            PolicyDialog.this.dismiss();

        } catch (Exception e) {
            // If an exception is thrown, the dialog stays open and the showing flag stays true, so
            // the user can press a button again.
            Logger.logException(e);
        }
    }
}
