/*
 * Binds the login form layout: inflate creates the view tree, and bind finds each required child
 * by id and passes them to a private constructor. That constructor fills two sets of fields that
 * point at the same views. Either entry point throws a NullPointerException naming the first
 * missing id, so a returned binding has all seven views non-null.
 */
package ui.report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import co.zalderia.app.R;

/**
 * View binding of fragment_login, the form of the login, sign-up, change-password and
 * switch-account pages. Some callers name the same views otherwise: usernameEdit and passwordEdit
 * are the two inputs, extraField the username row, primaryButton and secondaryButton the two
 * buttons.
 */
public final class FragmentLoginBinding {

    /**
     * Kept private and exposed only through getRoot.
     */
    private final LinearLayout rootView;
    public final RelativeLayout rlLoginUsernameItem;
    public final EditText etLoginUsernameInput;
    public final RelativeLayout rlLoginPasswordItem;
    public final EditText etLoginPasswordInput;
    public final CompoundButton tbLoginPasswordEye;
    public final TextView btnLoginBottomFirst;
    public final TextView btnLoginBottomSecond;

    /**
     * These five aliases share the same objects as the fields above rather than holding separate
     * views, so setting text on usernameEdit changes etLoginUsernameInput too.
     */
    public final EditText usernameEdit;
    public final EditText passwordEdit;
    public final RelativeLayout extraField;
    public final TextView primaryButton;
    public final TextView secondaryButton;

    private FragmentLoginBinding(LinearLayout rootView, RelativeLayout rlLoginUsernameItem,
            EditText etLoginUsernameInput, RelativeLayout rlLoginPasswordItem,
            EditText etLoginPasswordInput, CompoundButton tbLoginPasswordEye,
            TextView btnLoginBottomFirst, TextView btnLoginBottomSecond) {
        this.rootView = rootView;
        this.rlLoginUsernameItem = rlLoginUsernameItem;
        this.etLoginUsernameInput = etLoginUsernameInput;
        this.rlLoginPasswordItem = rlLoginPasswordItem;
        this.etLoginPasswordInput = etLoginPasswordInput;
        this.tbLoginPasswordEye = tbLoginPasswordEye;
        this.btnLoginBottomFirst = btnLoginBottomFirst;
        this.btnLoginBottomSecond = btnLoginBottomSecond;
        this.usernameEdit = etLoginUsernameInput;
        this.passwordEdit = etLoginPasswordInput;
        this.extraField = rlLoginUsernameItem;
        this.primaryButton = btnLoginBottomFirst;
        this.secondaryButton = btnLoginBottomSecond;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToParent false and adds the view by hand afterwards. Passing parent
        // still lets it supply layout params. When attachToParent is true, parent must be
        // non-null, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentLoginBinding bind(View rootView) {
        // id is reused for each lookup and set before the search, so when a lookup returns null,
        // id still holds the one that failed and the message after the nesting names it. For
        // example, if et_login_password_input is missing, the first three lookups pass and the
        // error names that id.
        int id = R.id.rl_login_username_item;
        RelativeLayout usernameItem = ViewBindings.findChildViewById(rootView, id);
        if (usernameItem != null) {
            id = R.id.et_login_username_input;
            EditText usernameInput = ViewBindings.findChildViewById(rootView, id);
            if (usernameInput != null) {
                id = R.id.rl_login_password_item;
                RelativeLayout passwordItem = ViewBindings.findChildViewById(rootView, id);
                if (passwordItem != null) {
                    id = R.id.et_login_password_input;
                    EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
                    if (passwordInput != null) {
                        id = R.id.tb_login_password_eye;
                        CompoundButton eye = ViewBindings.findChildViewById(rootView, id);
                        if (eye != null) {
                            id = R.id.btn_login_bottom_first;
                            TextView first = ViewBindings.findChildViewById(rootView, id);
                            if (first != null) {
                                id = R.id.btn_login_bottom_second;
                                TextView second = ViewBindings.findChildViewById(rootView, id);
                                if (second != null) {
                                    // The cast assumes the layout root is a LinearLayout; another
                                    // root type would throw ClassCastException here instead of the
                                    // missing-view error.
                                    return new FragmentLoginBinding((LinearLayout) rootView,
                                            usernameItem, usernameInput, passwordItem,
                                            passwordInput, eye, first, second);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the int id into its
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
