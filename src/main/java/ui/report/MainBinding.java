/*
 * Binds the main screen's drawer layout: inflate creates the tree with no parent, and bind passes
 * the root to a private constructor. The constructor fills every field through find, which throws
 * on the first missing id. The country card and its connect button are bound by nested classes
 * that search inside their own subtrees. Their ids are therefore looked up under home_country_card
 * and home_connect, not across the whole screen.
 */
package ui.report;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import co.zalderia.app.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;

/**
 * View binding of activity_main: the drawer (root) with the home screen and the side menu
 * (navView, the START drawer). countryCard is the connect button with the server chosen.
 */
public final class MainBinding {

    /** include_home_country: the connect button (includedLayout), the flag and the server name. */
    public static final class CountryCard {
        public final LinearLayout rootView;
        public final ConnectButton includedLayout;
        public final LinearLayout selectCountryLayout;
        public final ImageView countryFlagImage;
        public final TextView selectCountryText;

        /**
         * Package-private, so only the outer constructor builds it, passing the view found for
         * home_country_card. A root that is not a LinearLayout throws ClassCastException.
         */
        CountryCard(View rootView) {
            this.rootView = (LinearLayout) rootView;
            // The connect button is found under the card first, then its own children are looked
            // up under that button.
            this.includedLayout = new ConnectButton(find(rootView, R.id.home_connect));
            this.selectCountryLayout = find(rootView, R.id.ll_home_select_country);
            this.countryFlagImage = find(rootView, R.id.iv_country_flag);
            this.selectCountryText = find(rootView, R.id.tv_select_country);
        }
    }

    /** include_home_connect: the round connect button and its state text. */
    public static final class ConnectButton {
        public final FrameLayout rootView;
        public final TextView tvHomeConnectState;

        /**
         * Searches only below the button view, so tv_home_connect_state must sit inside
         * home_connect in the layout.
         */
        ConnectButton(View rootView) {
            this.rootView = (FrameLayout) rootView;
            this.tvHomeConnectState = find(rootView, R.id.tv_home_connect_state);
        }
    }

    public final DrawerLayout drawerLayout;
    public final AppBarLayout ablHomeAppbar;
    public final TextView homeSidebarButton;
    public final TextView homeTitleExplainButton;
    public final LinearLayout clHomeNotificationLayout;
    public final TextView tvHomeNotification;
    public final TextView homeNotificationLinkView;
    public final TextView homeNotificationButton;
    public final FrameLayout homeInsetWebviewContainer;
    public final CountryCard countryCard;
    public final TextView tvDrive;
    public final TextView tvHaveTicketTint;
    public final FrameLayout homeMiddleWebviewContainer;
    public final LinearLayout ticketLayout;
    public final SimpleDraweeView ticketLoadingView;
    public final TextView tvHomeStartApp;
    public final LinearLayout homeBottomLayout;
    public final TextView homeBottomRemainingView;
    public final TextView tvHomeTrafficExplain;
    public final LinearLayout navView;
    public final TextView tvMenuLogin;
    public final TextView tvMenuAccount;
    public final TextView tvMenuMode;
    public final TextView tvMenuLanguage;
    public final TextView tvMenuPraise;
    public final TextView tvMenuShare;
    public final TextView tvMenuAbout;

    /**
     * Fields are set in declaration order and each find throws at once. The exception therefore
     * names the first missing id in this order, and later fields are never looked up.
     */
    private MainBinding(View root) {
        // The cast runs before any lookup, so a root that is not a DrawerLayout throws
        // ClassCastException before any missing-view check.
        drawerLayout = (DrawerLayout) root;
        ablHomeAppbar = find(root, R.id.abl_home_appbar);
        homeSidebarButton = find(root, R.id.home_sidebar_button);
        homeTitleExplainButton = find(root, R.id.home_title_explain_button);
        clHomeNotificationLayout = find(root, R.id.cl_home_notification_layout);
        tvHomeNotification = find(root, R.id.tv_home_notification);
        homeNotificationLinkView = find(root, R.id.home_notification_link_view);
        homeNotificationButton = find(root, R.id.home_notification_button);
        homeInsetWebviewContainer = find(root, R.id.home_inset_webview_container);
        countryCard = new CountryCard(find(root, R.id.home_country_card));
        tvDrive = find(root, R.id.tv_drive);
        tvHaveTicketTint = find(root, R.id.tv_have_ticket_tint);
        homeMiddleWebviewContainer = find(root, R.id.home_middle_webview_container);
        ticketLayout = find(root, R.id.ticket_layout);
        ticketLoadingView = find(root, R.id.ticket_loading_view);
        tvHomeStartApp = find(root, R.id.tv_home_start_app);
        homeBottomLayout = find(root, R.id.home_bottom_layout);
        homeBottomRemainingView = find(root, R.id.home_bottom_remaining_view);
        tvHomeTrafficExplain = find(root, R.id.tv_home_traffic_explain);
        navView = find(root, R.id.nav_view);
        tvMenuLogin = find(root, R.id.tv_menu_login);
        tvMenuAccount = find(root, R.id.tv_menu_account);
        tvMenuMode = find(root, R.id.tv_menu_mode);
        tvMenuLanguage = find(root, R.id.tv_menu_language);
        tvMenuPraise = find(root, R.id.tv_menu_praise);
        tvMenuShare = find(root, R.id.tv_menu_share);
        tvMenuAbout = find(root, R.id.tv_menu_about);
    }

    public DrawerLayout getRoot() {
        return drawerLayout;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // A null parent leaves the root attached to nothing; the caller must add getRoot() to a
        // window or parent itself.
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    /** Throws, as a generated binding does, when a view is missing. */
    public static MainBinding bind(View rootView) {
        // Unlike the other bindings' bind methods, the lookups run in the constructor, so the
        // exception comes from the constructor through find.
        return new MainBinding(rootView);
    }

    /**
     * Package-private generic helper shared with the nested classes. T is inferred from the field
     * being assigned, so a view of another class throws ClassCastException at that assignment
     * rather than inside this method.
     */
    static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // Converts the numeric id to its resource name, so the message says which view is
            // missing.
            String missingId = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return view;
    }
}
