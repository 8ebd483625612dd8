/*
 * Full-screen consent dialog that shows the privacy text, with the agreement and privacy phrases
 * turned into clickable spans. Two buttons report agree or reject to an optional listener and then
 * dismiss the dialog. Back presses and outside taps cannot close it, so the buttons are the way
 * out. Span taps go through showUrlDialog, which replaces any open web dialog with a new one for
 * the given page. When recreated from saved state, the dialog dismisses itself instead of
 * reappearing.
 */
package app.privacy.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.dialog.BaseDialogFragment;
import app.dialog.NoTitleDialogFragment;
import app.nettest.ResourceUtil;

import co.zalderia.app.R;
import co.zalderia.app.customview.AutoSplitTextView;
import co.zalderia.app.util.NetUtil;

public class PrivacyDialog extends NoTitleDialogFragment {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Optional and set by the caller. When it is null, a button press is not reported and the
     * dialog just dismisses.
     */
    public PrivacyListener listener;

    /**
     * Opens the page only when NetUtil reports a network; otherwise the tap does nothing.
     */
    public static void showUrlDialog(PrivacyDialog privacyDialog, String url) {
        if (NetUtil.checkNetworkAvailable(true)) {
            FragmentManager fragmentManager = privacyDialog.getParentFragmentManager();
            // Uses the parent fragment manager, so the web dialog sits beside this one. The cast
            // expects this tag to hold only a SimpleWebViewDialog.
            BaseDialogFragment prev = (SimpleWebViewDialog) fragmentManager.findFragmentByTag("SimpleWebViewDialog");
            if (null != prev) {
                prev.dismissSilently();
                // Running pending transactions makes the old dialog's removal take effect before a
                // new one is added under the same tag.
                fragmentManager.executePendingTransactions();
            }
            SimpleWebViewDialog simpleWebViewDialog = new SimpleWebViewDialog();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            simpleWebViewDialog.setArguments(bundle);
            simpleWebViewDialog.showFragment(fragmentManager, "SimpleWebViewDialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("savedInstanceState = " + savedInstanceState);
        // A non-null saved state means the fragment was recreated, for example after a
        // configuration change. The dialog closes itself, allowing state loss, and logs any
        // failure instead of crashing.
        if (savedInstanceState != null) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.debug(Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.dialog_privacy_state, group);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        AutoSplitTextView tvContent = view.findViewById(R.id.ast_content);
        //协议内容
        String content = ResourceUtil.getString2(R.string.privacy_state_page_content);
        //给协议关键字 设置高亮颜色
        String spannable_agreement = ResourceUtil.getString2(R.string.hint_agreement);
        String spannable_private = ResourceUtil.getString2(R.string.hint_private);
        // indexOf returns -1 when a phrase is absent, and that phrase then gets no span. Only the
        // first occurrence of each phrase is linked.
        int agreementStart = content.indexOf(spannable_agreement);
        int privateStart = content.indexOf(spannable_private);
        SpannableString span = new SpannableString(content);
        //用户协议
        if (agreementStart >= 0) {
            // For example, a phrase at index 10 with length 4 covers characters 10 to 13.
            // Exclusive flags keep text inserted at either edge out of the span.
            span.setSpan(new AgreementSpan(this), agreementStart, agreementStart + spannable_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //隐私协议
        if (privateStart >= 0) {
            span.setSpan(new PrivacySpan(this), privateStart, privateStart + spannable_private.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //设置 连接 链接可以点击
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        //设置 高亮点击后的颜色
        tvContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
        //设置 内容
        tvContent.setText(span);

        // Both buttons share clickListener, which tells them apart by view id.
        view.findViewById(R.id.tv_privacy_state).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_privacy_reject).setOnClickListener(clickListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = createDialog();
        dialog.setCanceledOnTouchOutside(false);
        // Together with disabling outside-touch cancel, this leaves the two buttons as the only
        // way to close the dialog.
        dialog.setOnKeyListener(BackKeyListener.INSTANCE);
        return dialog;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_privacy_state:
                    if (null != listener) {
                        // The listener is called before the dialog dismisses itself. Any other id
                        // is ignored by the default case.
                        listener.onAgree();
                    }
                    dismissSilently();
                    break;
                case R.id.tv_privacy_reject:
                    if (null != listener) {
                        listener.onReject();
                    }
                    dismissSilently();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public int getTheme() {
        return R.style.FullscreenNoTitleDialog;
    }

    public interface PrivacyListener {
        void onAgree();

        void onReject();
    }
}
