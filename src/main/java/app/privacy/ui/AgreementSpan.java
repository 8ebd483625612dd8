/*
 * Clickable span for the user-agreement phrase. A tap opens the agreement page in a web dialog
 * through PrivacyDialog.showUrlDialog, and the phrase draws in the highlight color without an
 * underline.
 */
package app.privacy.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.nettest.ResourceUtil;

import co.zalderia.app.R;

//用户协议
public class AgreementSpan extends ClickableSpan {

    public final PrivacyDialog dialog;

    public AgreementSpan(PrivacyDialog protocolDialog) {
        this.dialog = protocolDialog;
    }

    @Override
    public void onClick(View view) {
        PrivacyDialog.showUrlDialog(dialog, "https://www.appsite.example/aboutme/service_agreement.html");
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        //设置 高亮的文字颜色
        textPaint.setColor(ResourceUtil.getColor(R.color.color_02BC95));
        //设置 是否有下划线
        textPaint.setUnderlineText(false);
    }
}
