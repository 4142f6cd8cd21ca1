/*
 * Base class for screens that share a themed header bar and a left sliding navigation menu. A
 * subclass that passes a layout or view to setContentView gets it wrapped under the theme's
 * header. initViews then wires the header buttons, builds the sliding menu, colors it for the
 * current theme, highlights the row for the current screen and attaches one shared click listener
 * to the rows. setRawContentView skips all of this, so slidingMenu and the menu fields stay unset.
 * finish closes an open menu instead of leaving the screen.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.HistoryEntry;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.ArrayList;

public abstract class MenuActivity extends BaseActivity {

    /**
     * Looked up in the theme header layout; initViews forces it visible, gives it the list icon
     * and routes its clicks to clickListener.
     */
    protected ImageButton backButton;

    protected ImageButton settingButton;

    protected TextView homeTitle;

    protected TextView todayTitle;

    protected TextView historyTitle;

    protected TextView upgradeTitle;

    protected ImageView homeIcon;

    protected ImageView todayIcon;

    protected ImageView historyIcon;

    protected ImageView upgradeIcon;

    protected ImageView faqIcon;

    /**
     * Theme index read in setContentView(View); it selects the header layout and every menu color
     * and background, and keeps the int default of 0 until that method runs.
     */
    protected int themeId;

    private Handler handler;

    private Context appContext;

    protected boolean menuEnabled = false;

    /**
     * Null until initViews runs, and stays null on screens built with setRawContentView.
     */
    protected SlidingMenu slidingMenu;

    private ArrayList<HistoryEntry> historyEntries = null;

    private ArrayList<Object> cards = null;

    /**
     * A single listener instance, built with this activity, is shared by the header back button,
     * the caution row and every menu row.
     */
    private View.OnClickListener clickListener = new MenuClickListener(MenuActivity.this);


    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent so the view can go to setContentView(View), which adds it
        // below the header.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Vertical wrapper that holds the header first and the screen's own view second, filling
        // the window.
        LinearLayout fullLayout = new LinearLayout(this);
        fullLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams fullLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.appContext = getApplicationContext();

        // The theme must be known before inflating the header, because the header layout is chosen
        // per theme.
        themeId = AppUtils.getThemeIndex(getApplicationContext());
        // Passing fullLayout as root attaches the header as its first child, so the screen's view
        // added next sits beneath it.
        getLayoutInflater().inflate(AppUtils.getHeaderLayout(themeId), fullLayout);

        fullLayout.addView(view);
        // Routes through the two-argument override so initViews runs on the complete wrapper,
        // where both the header buttons and the content can be found.
        setContentView(fullLayout, fullLayoutParams);
    }

    @Override
    public void setContentView(final View inView, final ViewGroup.LayoutParams params) {
        // super must install the views first, because the sliding menu attaches to the activity
        // window and activity-level findViewById only sees installed views.
        super.setContentView(inView, params);
        this.initViews((ViewGroup) inView);
    }

    /**
     * Installs a layout with no header wrapper and no sliding menu, leaving slidingMenu null,
     * which finish checks for.
     */
    public void setRawContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    /**
     * Expects inView to contain the header's backButton and settingButton; a layout without
     * backButton fails with a NullPointerException at the first setter.
     */
    private void initViews(final ViewGroup inView) {
        Logger.logError("MenuActivity, initialized");

        handler = new Handler();
        backButton = (ImageButton) inView.findViewById(R.id.backButton);
        backButton.setOnClickListener(clickListener);
        backButton.setImageResource(R.drawable.ico_list);
        settingButton = (ImageButton) inView.findViewById(R.id.settingButton);
        backButton.setVisibility(View.VISIBLE);

        // Left menu, opened by a swipe anywhere on the content, leaving a slidingmenu_offset strip
        // of content visible while open.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.activity_menu);

        // getMenu returns the view inflated by setMenu, so the menu rows are looked up inside it
        // rather than in the activity content.
        final ViewGroup menuView = (ViewGroup) slidingMenu.getMenu();
        final LinearLayout rootLayout = (LinearLayout) menuView.findViewById(R.id.menu_root);

        homeTitle = (TextView) menuView.findViewById(R.id.tvHome);
        historyTitle = (TextView) menuView.findViewById(R.id.tvHistory);
        todayTitle = (TextView) menuView.findViewById(R.id.tvTodayPanel);
        upgradeTitle = (TextView) menuView.findViewById(R.id.tvUpgrade);

        homeIcon = (ImageView) menuView.findViewById(R.id.ivHome);
        historyIcon = (ImageView) menuView.findViewById(R.id.ivHistory);
        todayIcon = (ImageView) menuView.findViewById(R.id.ivToday);
        upgradeIcon = (ImageView) menuView.findViewById(R.id.ivUpgrade);

        faqIcon = (ImageView) findViewById(R.id.ivFAQ);

        // Every row starts with the neutral title color and item background; the current screen's
        // row is recolored just below.
        rootLayout.setBackgroundColor(appContext.getResources().getColor(AppUtils.getMenuBackgroundColor(themeId)));

        homeTitle.setTextColor(appContext.getResources().getColor(R.color.menu_title_color));
        homeIcon.setBackgroundResource(AppUtils.getMenuItemBackground(themeId));
        historyTitle.setTextColor(appContext.getResources().getColor(R.color.menu_title_color));
        historyIcon.setBackgroundResource(AppUtils.getMenuItemBackground(themeId));
        todayTitle.setTextColor(appContext.getResources().getColor(R.color.menu_title_color));
        todayIcon.setBackgroundResource(AppUtils.getMenuItemBackground(themeId));
        upgradeTitle.setTextColor(appContext.getResources().getColor(R.color.menu_title_color));
        upgradeIcon.setBackgroundResource(AppUtils.getMenuItemBackground(themeId));
        faqIcon.setBackgroundResource(AppUtils.getMenuItemBackground(themeId));
        // MainActivity and MainActivityQCircle highlight Home, HistoryActivity highlights History,
        // and any other subclass leaves every row unselected; for a HistoryActivity, only the
        // History row gets the selected title color and background.
        if (!(this instanceof MainActivity) && !(this instanceof MainActivityQCircle)) {
            if (this instanceof HistoryActivity) {
                historyTitle.setTextColor(appContext.getResources().getColor(AppUtils.getSelectedTitleColor(themeId)));
                historyIcon.setBackgroundResource(AppUtils.getSelectedItemBackground(themeId));
            }
        } else {
            homeTitle.setTextColor(appContext.getResources().getColor(AppUtils.getSelectedTitleColor(themeId)));
            homeIcon.setBackgroundResource(AppUtils.getSelectedItemBackground(themeId));
        }

        // show the caution entry only on devices that need it
        if (AppUtils.needsAutoStartCaution() || AppUtils.needsBatteryCaution()
                || (AppUtils.hasPowerSavingMode() && AppUtils.isPowerSavingEnabled(this))
                || (AppUtils.isSony() && AppUtils.isIntentAvailable(this, new Intent("com.sonymobile.intent.action.STAMINA_SETTINGS")))) {
            // Any one condition is enough: an auto-start caution, a battery caution, power saving
            // that exists and is enabled, or a vendor stamina-settings intent that resolves on the
            // device.
            LinearLayout llCaution = (LinearLayout) menuView.findViewById(R.id.llCaution);
            TextView tvCaution = (TextView) menuView.findViewById(R.id.tvCaution);
            ImageView ivCaution = (ImageView) menuView.findViewById(R.id.ivCaution);
            // The caution row is made visible and given the shared listener only inside this
            // branch.
            llCaution.setVisibility(View.VISIBLE);
            tvCaution.setTextColor(appContext.getResources().getColor(R.color.menu_title_color));
            ivCaution.setBackgroundResource(AppUtils.getMenuItemBackground(themeId));
            llCaution.setOnClickListener(clickListener);
        }

        LinearLayout llHome = (LinearLayout) menuView.findViewById(R.id.llHome);
        LinearLayout llHistory = (LinearLayout) menuView.findViewById(R.id.llHistory);
        LinearLayout llTodayPanel = (LinearLayout) menuView.findViewById(R.id.llToday);
        LinearLayout llUpgrade = (LinearLayout) menuView.findViewById(R.id.llUpgrade);
        LinearLayout llFAQ = (LinearLayout) menuView.findViewById(R.id.llFAQ);

        llHome.setOnClickListener(clickListener);
        llHistory.setOnClickListener(clickListener);
        llTodayPanel.setOnClickListener(clickListener);
        llUpgrade.setOnClickListener(clickListener);
        llFAQ.setOnClickListener(clickListener);

        // The two flags are checked independently, so either one alone hides the Upgrade row.
        if(Constants.forceFlag) {
            llUpgrade.setVisibility(View.GONE);
        }

        if(Constants.enabledCopy) {
            llUpgrade.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // When slidingMenu.isMenuShowing() is true, finish is consumed by showContent(false) and the activity stays
        // open. The null check covers screens set up with setRawContentView.
        if (this.slidingMenu != null && this.slidingMenu.isMenuShowing()) {
            this.slidingMenu.showContent(false);
            return;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The weather dialog is dismissed after super.onDestroy, but only when one has been
        // assigned.
        super.onDestroy();
		if(dialog != null) dialog.dismiss();
    }

    /**
     * Package-private and never set in this class; whatever is assigned here is dismissed in
     * onDestroy.
     */
    WeatherDialog dialog;
}
