/*
 * One click listener class shared by many screens. Each constructor overload stores its owner and
 * a fixed clickType from 0 to 10. onClick switches on that type, casts owner back to the matching
 * class, and acts: finishing an activity, dismissing a dialog, exiting the app, removing a web
 * fragment, or validating login form input and passing it to LoginViewModel. The pairing between
 * each constructor and its case number must stay in step. Changing one side alone makes the cast
 * throw ClassCastException or runs another screen's action.
 */
package app.dialog;

import android.view.View;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.language.LanguageSetActivity;
import co.zalderia.app.login.LoginCompoundActivity;
import co.zalderia.app.login.LoginFragment;
import co.zalderia.app.login.LoginViewModel;
import co.zalderia.app.proxyapp.ProxyAppActivity;
import co.zalderia.app.repository.entities.http.UserBean;
import co.zalderia.app.startapp.StartAppActivity;
import co.zalderia.app.web.WebPageActivity;
import co.zalderia.app.web.WebViewFragment;

import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import app.login.binding.ChangePasswordFragment;
import app.login.binding.SignUpFragment;
import app.nettest.JsonUtil;
import app.privacy.ui.SimpleWebViewDialog;
import app.settings.AppCache;

public final class MultiClickListener implements android.view.View.OnClickListener {
    public final int clickType;
    /**
     * Kept as Object because the owner type varies by case, so the cast in onClick depends only on
     * clickType.
     */
    public final Object owner;

    public final void onClick(View v) {
        switch (clickType) {
            case 0:
                ForbiddenDialog dialog = (ForbiddenDialog) this.owner;
                dialog.dismissSilently();
                // The dialog is dismissed first and then the whole application exits, not just
                // this screen.
                AcceleratorApplication.instance.exitApp();
                break;
            case 1:
                LanguageSetActivity activity = (LanguageSetActivity) this.owner;
                activity.finish();
                break;
            case 2:
                ChangePasswordFragment fragment = (ChangePasswordFragment) this.owner;
                // When validation fails nothing else happens here, and no request is made.
                if (fragment.validatePassword()) {
                    LoginViewModel viewModel = fragment.loginViewModel;
                    String password = fragment.getBinding().passwordEdit.getText().toString();
                    // AppCache.userStore is a Kotlin Lazy, so getValue creates the store on first
                    // access and returns the same instance afterwards.
                    MMKV userCache = (MMKV) ((Lazy<?>) AppCache.userStore).getValue();
                    // decodeString returns "" when the "user" key is absent, and userJson is null
                    // only when the store itself is null.
                    String userJson = userCache != null ? userCache.decodeString("user", "") : null;
                    UserBean userBean = JsonUtil.INSTANCE.parseJson(userJson, UserBean.class);
                    // A parse that yields null is replaced with an empty UserBean, so the steps
                    // below never dereference null.
                    if (userBean == null) {
                        userBean = new UserBean();
                    }
                    UserBean.Result result = userBean.getResult();
                    String username = result != null ? result.getUsername() : null;
                    // The username becomes "" when there is no result or no stored name, so
                    // updateUserInfo never receives null here.
                    if (username == null) {
                        username = "";
                    }
                    // Password change passes false as the first argument, while sign-up below
                    // passes true with the same call.
                    viewModel.updateUserInfo(false, username, password);
                }
                break;
            case 3:
                LoginCompoundActivity activity2 = (LoginCompoundActivity) this.owner;
                activity2.finish();
                break;
            case 4:
                SignUpFragment fragment2 = (SignUpFragment) this.owner;
                // && short-circuits, so validatePassword is not called at all when the username
                // fails validation.
                if (fragment2.validateUsername() && fragment2.validatePassword()) {
                    LoginViewModel viewModel = fragment2.loginViewModel;
                    String username = fragment2.getBinding().usernameEdit.getText().toString();
                    String password = fragment2.getBinding().passwordEdit.getText().toString();
                    viewModel.updateUserInfo(true, username, password);
                }
                break;
            case 5:
                LoginFragment fragment3 = (LoginFragment) this.owner;
                if (fragment3.validateUsername() && fragment3.validatePassword()) {
                    LoginViewModel viewModel = fragment3.loginViewModel;
                    String username = fragment3.getBinding().usernameEdit.getText().toString();
                    String password = fragment3.getBinding().passwordEdit.getText().toString();
                    // Login reads both fields from the form, unlike password change, which takes
                    // the username from the cached user.
                    viewModel.login(username, password, true);
                }
                break;
            case 6:
                SimpleWebViewDialog dialog2 = (SimpleWebViewDialog) this.owner;
                dialog2.dismissSilently();
                break;
            case 7:
                ProxyAppActivity activity3 = (ProxyAppActivity) this.owner;
                activity3.finish();
                break;
            case 8:
                StartAppActivity activity4 = (StartAppActivity) this.owner;
                activity4.finish();
                break;
            case 9:
                WebPageActivity activity5 = (WebPageActivity) this.owner;
                activity5.finish();
                break;
            default:
                // The default branch handles type 10 and any other value, so an unknown type is
                // treated as a WebViewFragment owner.
                WebViewFragment fragment4 = (WebViewFragment) this.owner;
                fragment4.removeSelf();
                break;
        }
    }


    public MultiClickListener(LanguageSetActivity activity) {
        this.clickType = 1;
        this.owner = activity;
    }

    public MultiClickListener(LoginCompoundActivity activity) {
        this.clickType = 3;
        this.owner = activity;
    }

    public MultiClickListener(ProxyAppActivity activity) {
        this.clickType = 7;
        this.owner = activity;
    }

    public MultiClickListener(StartAppActivity activity) {
        this.clickType = 8;
        this.owner = activity;
    }

    public MultiClickListener(WebPageActivity activity) {
        this.clickType = 9;
        this.owner = activity;
    }


    public MultiClickListener(WebViewFragment fragment) {
        // Type 10 has no case of its own and is reached through the default branch.
        this.clickType = 10;
        this.owner = fragment;
    }

    public MultiClickListener(ForbiddenDialog dialog) {
        this.clickType = 0;
        this.owner = dialog;
    }

    public MultiClickListener(ChangePasswordFragment fragment) {
        this.clickType = 2;
        this.owner = fragment;
    }

    public MultiClickListener(SignUpFragment fragment) {
        this.clickType = 4;
        this.owner = fragment;
    }

    public MultiClickListener(LoginFragment fragment) {
        this.clickType = 5;
        this.owner = fragment;
    }

    public MultiClickListener(SimpleWebViewDialog dialog) {
        this.clickType = 6;
        this.owner = dialog;
    }

}
