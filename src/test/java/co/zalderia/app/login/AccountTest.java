package co.zalderia.app.login;

import static co.zalderia.app.main.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.accelerator.vpn.VpnNativeState;
import app.core.AppDataStore;
import app.settings.AppCache;
import app.nettest.JsonUtil;
import co.zalderia.app.R;
import co.zalderia.app.StandIns;
import co.zalderia.app.login.LoginCompoundActivity.PageType;
import co.zalderia.app.main.MainActivity;
import co.zalderia.app.repository.entities.http.UserBean;
import co.zalderia.app.splash.SplashActivity;
import standin.ApiServer;
import traffic.TrafficQuota;

/** The account pages with users made on the API stand-in: login, sign-up, password, switch, account screen, Google binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void noUser() throws Exception {
        StandIns.start();
        for (String key : new String[] {"user", "USER_BACKUP", "IS_HIDE_PASSWORD"}) {
            AppCache.userStore.getValue().remove(key);
        }
    }

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (String key : new String[] {"email", "id", "idToken"}) {
            System.clearProperty("standin.google." + key);
        }
    }

    /** A user made on the API stand-in under a new name. */
    private static ApiServer.User newUser(String password) {
        return StandIns.api.addUser("u" + UUID.randomUUID().toString().substring(0, 8), password);
    }

    /** Stores the user as a login stores it. */
    private static void store(String key, ApiServer.User user) {
        JSONObject result = new JSONObject();
        result.put("uname", user.name);
        result.put("tokenID", user.token);
        result.put("userID", user.id);
        result.put("hasInit", 1);
        AppCache.userStore.getValue().encode(key, "{\"result\":" + result + "}");
    }

    private static UserBean.Result stored(String key) {
        return JsonUtil.INSTANCE.parseJson(AppCache.userStore.getValue().decodeString(key, ""), UserBean.class).getResult();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private MainActivity mainScreen() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 1)).setup();
        idle();
        return controller.get();
    }

    private static LoginCompoundActivity page(PageType type) {
        return start(LoginCompoundActivity.class, new Intent().putExtra("intent_page_type", type.ordinal()));
    }

    /** The activity that {@code from} started last, opened as the phone would. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent request = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        return start(type, request);
    }

    /** Hands the result that {@code child} finished with back to {@code from}, as the phone would. */
    private static void giveBack(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static void submit(Activity page, String name, String password) {
        ((EditText) page.findViewById(R.id.et_login_username_input)).setText(name);
        ((EditText) page.findViewById(R.id.et_login_password_input)).setText(password);
        page.findViewById(R.id.btn_login_bottom_first).performClick();
    }

    private static void awaitToast(int id) throws InterruptedException {
        await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Login from the side menu: the right name and password store the user (not the password) and answer 10002. */
    @Test
    public void logsInFromTheMenu() throws Exception {
        ApiServer.User user = newUser("secret1");
        MainActivity main = mainScreen();
        main.mBinding.tvMenuLogin.performClick();
        LoginCompoundActivity login = open(main, LoginCompoundActivity.class);
        submit(login, user.name, "secret1");
        await(login::isFinishing);
        assertEquals(LoginCompoundActivity.LOGIN_RESULT_CODE, shadowOf(login).getResultCode());
        assertEquals(user.name, stored("user").getUsername());
        assertEquals(user.id, stored("user").getUserID());
        assertEquals(user.token, stored("user").getTokenID());
        assertEquals("", stored("user").getPassword());
    }

    /** Login refuses a name under six characters, and shows the server's wrong password. */
    @Test
    public void loginRefusesShortNamesAndWrongPasswords() throws Exception {
        ApiServer.User user = newUser("secret1");
        LoginCompoundActivity login = page(PageType.LOGIN);
        submit(login, "short", "secret1");
        assertEquals(text(R.string.invalid_username), ShadowToast.getTextOfLatestToast());
        submit(login, user.name, "secret2");
        awaitToast(R.string.login_username_password_error);
        assertFalse(login.isFinishing());
        assertFalse(AppCache.userStore.getValue().decodeString("user", "").contains(user.name));
    }

    /**
     * Sign-up from the login page's second button: a taken name is refused; a new one is stored with
     * its backup and answers 10003, which the login page hands on.
     */
    @Test
    public void signsUpFromTheLoginPage() throws Exception {
        ApiServer.User taken = newUser("secret1");
        LoginCompoundActivity login = page(PageType.LOGIN);
        login.findViewById(R.id.btn_login_bottom_second).performClick();
        LoginCompoundActivity signUp = open(login, LoginCompoundActivity.class);
        assertEquals(PageType.SIGN_UP, signUp.getPageType());
        submit(signUp, taken.name, "secret2");
        awaitToast(R.string.signup_username_exists);
        String name = "n" + UUID.randomUUID().toString().substring(0, 8);
        submit(signUp, name, "secret2");
        await(signUp::isFinishing);
        assertEquals(LoginCompoundActivity.SIGN_UP_RESULT_CODE, shadowOf(signUp).getResultCode());
        assertEquals("secret2", StandIns.api.user(name).password);
        assertEquals(name, stored("user").getUsername());
        assertEquals(name, stored("USER_BACKUP").getUsername());
        giveBack(login, signUp);
        assertEquals(LoginCompoundActivity.SIGN_UP_RESULT_CODE, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    /**
     * A fresh install keeps the device's own account from its start; sign-up names that account, the
     * account screen shows and copies its id, and a later login as that user offers no switch.
     */
    @Test
    public void aFreshInstallKeepsTheDevicesOwnAccount() throws Exception {
        LoginCompoundActivity signUp = page(PageType.SIGN_UP);
        await(() -> !AppCache.UserSession.INSTANCE.getUser().getResult().getTokenID().isEmpty());
        UserBean.Result device = stored("user");
        String name = "d" + UUID.randomUUID().toString().substring(0, 8);
        submit(signUp, name, "secret2");
        await(signUp::isFinishing);
        assertEquals(StandIns.api.user(name).id, device.getUserID());
        assertEquals(StandIns.api.user(name).token, device.getTokenID());
        AccountInfoActivity account = accountScreen();
        assertEquals("ID: " + device.getUserID(), account.binding.accountId.getText().toString());
        account.binding.copyBtn.performClick();
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(device.getUserID()), clipboard.getText().toString());

        LoginCompoundActivity login = page(PageType.LOGIN);
        submit(login, name, "secret2");
        await(login::isFinishing);
        assertEquals(View.GONE, accountScreen().binding.switchAccountBtn.getVisibility());
    }

    private static AccountInfoActivity accountScreen() {
        return start(AccountInfoActivity.class, new Intent());
    }

    /** Change password from the account screen: the stored user's name goes with the new password, which isn't stored. */
    @Test
    public void changesThePasswordFromTheAccountScreen() throws Exception {
        ApiServer.User user = newUser("secret1");
        store("user", user);
        AccountInfoActivity account = accountScreen();
        account.binding.changePasswordBtn.performClick();
        LoginCompoundActivity page = open(account, LoginCompoundActivity.class);
        EditText password = page.findViewById(R.id.et_login_password_input);
        assertEquals("", password.getText().toString());
        password.setText("secret9");
        page.findViewById(R.id.btn_login_bottom_first).performClick();
        await(page::isFinishing);
        assertEquals(LoginCompoundActivity.SIGN_UP_RESULT_CODE, shadowOf(page).getResultCode());
        assertEquals("secret9", user.password);
        assertEquals("", stored("user").getPassword());
        assertEquals(user.name, stored("user").getUsername());
    }

    /** Switch account: logs in as another user, keeps the backup; the account screen hands 10002 on. */
    @Test
    public void switchesAccountFromTheAccountScreen() throws Exception {
        ApiServer.User backup = newUser("secret1");
        ApiServer.User other = newUser("secret2");
        store("user", newUser("secret3"));
        store("USER_BACKUP", backup);
        AccountInfoActivity account = accountScreen();
        account.binding.switchAccountBtn.performClick();
        LoginCompoundActivity page = open(account, LoginCompoundActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.btn_login_bottom_second).getVisibility());
        submit(page, other.name, "secret2");
        await(page::isFinishing);
        assertEquals(other.id, stored("user").getUserID());
        assertEquals(backup.id, stored("USER_BACKUP").getUserID());
        giveBack(account, page);
        assertEquals(LoginCompoundActivity.LOGIN_RESULT_CODE, shadowOf(account).getResultCode());
        assertTrue(account.isFinishing());
    }

    /**
     * The account screen from the side menu shows the user, its id and remaining traffic; copy puts
     * the id on the clipboard; logout asks, then removes the user and its backup and restarts; back
     * closes it.
     */
    @Test
    public void accountScreenShowsTheUserAndActs() throws Exception {
        ApiServer.User user = newUser("secret1");
        store("user", user);
        store("USER_BACKUP", user);
        MainActivity main = mainScreen();
        main.mBinding.tvMenuAccount.performClick();
        AccountInfoActivity account = open(main, AccountInfoActivity.class);
        assertEquals(user.name, account.binding.username.getText().toString());
        assertEquals("ID: " + user.id, account.binding.accountId.getText().toString());
        assertTrue(account.binding.remaining.getText().toString().matches("Remaining traffic: \\d.*B"));
        assertEquals(View.GONE, account.binding.switchAccountBtn.getVisibility());

        account.binding.copyBtn.performClick();
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(user.id), clipboard.getText().toString());
        assertEquals(text(R.string.copied_id), ShadowToast.getTextOfLatestToast());

        account.binding.logoutBtn.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("RestartApp");
        assertEquals(user.name, stored("user").getUsername());
        dialog.requireView().findViewById(R.id.tv_traffic_more).performClick();
        assertNull(AppCache.userStore.getValue().decodeString("user", null));
        assertNull(AppCache.userStore.getValue().decodeString("USER_BACKUP", null));
        assertEquals(SplashActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        account.binding.backBtn.performClick();
        assertTrue(account.isFinishing());
    }

    /** After a login, the remaining traffic follows the server's reduceFlow answer for that user. */
    @Test
    public void remainingTrafficFollowsTheServer() throws Exception {
        ApiServer.User user = newUser("secret1");
        submit(page(PageType.LOGIN), user.name, "secret1");
        await(() -> AppCache.userStore.getValue().decodeString("user", "").contains(user.token));
        user.lastFlow = 50L << 20;
        try {
            VpnNativeState.INSTANCE.refreshFlow();
            await(() -> TrafficQuota.INSTANCE.getRemainingFlow() == 50L << 20);
            assertEquals("Remaining traffic: 50.00 MB", accountScreen().binding.remaining.getText().toString());
        } finally {
            AppDataStore.INSTANCE.mmkv().remove("traffic_day_entry");
        }
    }

    /** The eye of the login pages shows the password as dots or plain, and the next page opens as chosen. */
    @Test
    public void passwordEyeHidesAndShowsThePassword() {
        LoginCompoundActivity login = page(PageType.LOGIN);
        EditText password = login.findViewById(R.id.et_login_password_input);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.tb_login_password_eye).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        CompoundButton eye = page(PageType.SIGN_UP).findViewById(R.id.tb_login_password_eye);
        assertTrue(eye.isChecked());
    }

    /** Taps the Google button, lets the sign-in stand-in answer and gives its answer back. */
    private static void signInWithGoogle(BindAccountActivity bind) {
        bind.findViewById(R.id.rl_bind_account_google_btn).performClick();
        giveBack(bind, open(bind, SignInStandInActivity.class));
    }

    private static BindAccountActivity bindScreen(String googleId) {
        System.setProperty("standin.google.id", googleId);
        AccountInfoActivity account = accountScreen();
        account.binding.accountHead.performClick();
        return open(account, BindAccountActivity.class);
    }

    /**
     * Google binding from the account screen's head: the explain text is the config's; the signed-in
     * account's id token goes to the bind API, the stored user is bound and the screen answers 20002.
     */
    @Test
    public void bindsGoogleFromTheAccountScreen() throws Exception {
        ApiServer.User user = newUser("secret1");
        store("user", user);
        String googleId = UUID.randomUUID().toString();
        BindAccountActivity bind = bindScreen(googleId);
        await(() -> "Bind a Google account to keep your traffic on every device"
                .equals(((TextView) bind.binding.explainText).getText().toString()));
        signInWithGoogle(bind);
        await(bind::isFinishing);
        assertEquals(20002, shadowOf(bind).getResultCode());
        assertEquals(googleId, user.googleId);
        assertEquals(1, stored("user").getBindState());
        assertEquals("standin.user@mail.example", stored("user").getGoogleEmail());
        assertEquals(text(R.string.bind_account_hint_bind_succeed), ShadowToast.getTextOfLatestToast());
    }

    /** A Google account already bound to another user: after the warning, the app logs in as that user. */
    @Test
    public void alreadyBoundGoogleAccountLogsInAsItsUser() throws Exception {
        ApiServer.User owner = newUser("secret2");
        owner.googleId = UUID.randomUUID().toString();
        store("user", newUser("secret1"));
        BindAccountActivity bind = bindScreen(owner.googleId);
        signInWithGoogle(bind);
        await(() -> bind.getSupportFragmentManager().findFragmentByTag("Warning") != null);
        DialogFragment warning = (DialogFragment) bind.getSupportFragmentManager().findFragmentByTag("Warning");
        warning.requireView().findViewById(R.id.tv_traffic_more).performClick();
        await(bind::isFinishing);
        assertEquals(20002, shadowOf(bind).getResultCode());
        assertEquals(owner.id, stored("user").getUserID());
        assertEquals(owner.name, stored("user").getUsername());
        assertEquals(text(R.string.bind_switch_account_succeed), ShadowToast.getTextOfLatestToast());
    }

    /** A cancelled sign-in and a bind the server refuses each end in a toast, with the screen ready again. */
    @Test
    public void cancelledOrRefusedBindResets() throws Exception {
        store("user", newUser("secret1"));
        System.setProperty("standin.google.email", "");
        BindAccountActivity bind = bindScreen(UUID.randomUUID().toString());
        signInWithGoogle(bind);
        assertEquals(text(R.string.bind_account_hint_apply_googleid_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bind.binding.progressLayout.getVisibility());

        System.clearProperty("standin.google.email");
        System.setProperty("standin.google.idToken", "");
        signInWithGoogle(bind);
        awaitToast(R.string.bind_account_hint_verify_req_failed);
        assertEquals(View.GONE, bind.binding.progressLayout.getVisibility());
        assertFalse(bind.isFinishing());
    }
}
