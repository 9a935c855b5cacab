/*
 * Shows a list of ringtones from a local database, with ad and app-promotion rows mixed in, plus a
 * navigation drawer, a search box, bookmarks and badges for notifications. On the first onResume,
 * setupViews wires the views and starts initialize on a worker thread. initialize seeds the
 * database on first run, loads ads, apps and content, builds the list, fills the ad slots, and
 * then runs the notification actions queued in storage. Each filter change follows the same chain:
 * applyFilter narrows allContent into contentList, reloadList rebuilds displayList and adPositions
 * from it, and refreshContent loads ads into those slots. Theme and locale are applied in onCreate
 * before super.onCreate, so the views inflate with them. Listeners for the network and broadcasts
 * are added in onResume and removed in onPause.
 */
package com.music.ringtones.activities

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.music.ringtones.activities.settings.ActivitySettings
import com.music.ringtones.adapters.AdapterCallbacks
import com.music.ringtones.adapters.ItemAdapter
import com.music.ringtones.functions.ads.AdItem
import com.music.ringtones.functions.ads.AdLoader
import com.music.ringtones.functions.ads.AdManager
import com.music.ringtones.functions.ads.AdRequest
import com.music.ringtones.functions.ads.loaders.BannerAdLoader
import com.music.ringtones.functions.ads.loaders.ListAdLoader
import com.music.ringtones.functions.database.AppDatabase
import com.music.ringtones.functions.database.DatabaseColumns
import com.music.ringtones.functions.helpers.AssetTasks
import com.music.ringtones.functions.helpers.ContentSeeder
import com.music.ringtones.functions.dialogs.SpinnerDialog
import com.music.ringtones.functions.notifications.NotificationAction
import com.music.ringtones.functions.notifications.NotificationFABCounter
import com.music.ringtones.functions.notifications.NotificationHelper
import com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind
import com.music.ringtones.items.helper.MyApplication
import com.music.ringtones.items.pojo.AppItem
import com.music.ringtones.items.pojo.BookmarkChange
import com.music.ringtones.items.pojo.ListItem
import com.music.ringtones.items.pojo.RingtoneItem

import common.PrefsHelper

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONObject

import java.util.ArrayList
import java.util.Locale

import kotlin.concurrent.thread

class ActivityMain : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null until setupViews runs, and notifyAdapter does nothing while it is null.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: ItemAdapter? = null
    /**
     * Placeholder text that reloadList shows when contentList is empty and hides otherwise.
     */
    private var defaultText: TextView? = null

    /**
     * Ad units chosen from adsData by AdManager in loadAdUnits; each one is cleared to null before
     * being picked again.
     */
    private var listAd: AdItem? = null
    private var bannerAd: AdItem? = null
    private var listAdUnit: AdItem? = null
    private var bannerAdUnit: AdItem? = null
    private var exitAd: AdItem? = null
    /**
     * The banner and list ad units wrapped as list items with their own requests, built once by
     * createBannerAd and createListAd.
     */
    private var bannerAdItem: ListItem? = null
    private var listAdItem: ListItem? = null

    /**
     * Set once the exit ad has been shown; after that, showExitAd takes its normal back-press
     * branch.
     */
    private var pendingExit = false
    /**
     * Set by initFirstRun so that the first loadAdIds call fetches ad ids even if the version
     * check would skip them.
     */
    private var adsNeedReload = false

    private var bottomAd: RelativeLayout? = null
    private var menu: Menu? = null
    private var nightModeItem: MenuItem? = null
    /**
     * Ensures markInstalledApps queries the package manager once per loaded app list; loadAppList
     * clears it.
     */
    private var installedAppsMarked = false
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Makes setupViews, and with it the whole background initialisation, run only on the first
     * onResume.
     */
    private var threadStarted = false
    private var spinnerDialog: SpinnerDialog? = null

    private var newBookmarkCount = 0
    private var bookmarkCounter: TextView? = null

    private var newNotificationCount = 0
    private var notificationFab: NotificationFABCounter? = null
    private var notificationBar: RelativeLayout? = null
    private var notificationText: TextView? = null
    private var nightMode = false

    private var analytics: FirebaseAnalytics? = null
    private var storage: AppDatabase? = null

    private var appList: ArrayList<AppItem>? = null
    private var adsData: ArrayList<AdItem>? = null

    private var uiLanguage = ""
    private var contentLanguage = ""

    /**
     * Read when the activity is constructed; the !! throws if the application returns no
     * preferences.
     */
    private var preferences: SharedPreferences = MyApplication.getInstance().getPreferences()!!

    /**
     * allContent is the full set from storage; contentList is the filtered view and may be the
     * same instance as allContent; displayList is contentList with ad rows mixed in.
     */
    private var allContent = ArrayList<RingtoneItem>()
    private var contentList = ArrayList<RingtoneItem>()
    private var displayList = ArrayList<ListItem>()

    /**
     * Rows passed back by the ad loaders through addSelectedItem; insertAdsIntoList copies them
     * into ad slots.
     */
    private var selectedItems = ArrayList<ListItem>()
    /**
     * Indices in displayList that hold ad rows, in ascending order because reloadList appends them
     * as it builds the list.
     */
    private var adPositions = ArrayList<Int>()

    /**
     * Request codes for startActivityForResult; onActivityResult tells the language or settings
     * screen apart from the player by these.
     */
    private val requestLanguage = 1
    private val requestPlay = 2

    private var placeholder = ""
    private var adsEnabled = true

    private var pendingTitle = ""

    private var currentFilter = PrefsHelper.Filter.content
    private var searchQuery = ""

    /**
     * Both callbacks switch to the search filter and rebuild the list, so results update on every
     * keystroke; only a submit records an analytics tag.
     */
    private val searchListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            currentFilter = PrefsHelper.Filter.search
            searchQuery = query.trim()
            PrefsHelper.setAnalyticsTag(analytics, "CONTENT_SEARCH", searchQuery)
            applyFilter()
            reloadList(true)
            refreshContent()
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            currentFilter = PrefsHelper.Filter.search
            searchQuery = newText.trim()
            applyFilter()
            reloadList(true)
            refreshContent()
            return false
        }
    }

    /**
     * Forwards adapter clicks to this activity's bookmark and open handlers.
     */
    private val itemClickListener = object : AdapterCallbacks.Listener {
        override fun onBookmarkClick(view: View, position: Int, content: ListItem) {
            toggleBookmark(view, position, content)
        }

        override fun onItemClick(view: View, position: Int, content: ListItem) {
            onListItemClick(view, position, content)
        }
    }

    /**
     * Built only on API 24 and above; on older versions it is null, and both registration and
     * removal cast it only behind the same version check.
     */
    private val networkCallback = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) object :
        ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            runOnUiThread {
                refreshContent()
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
        }
    } else null

    /**
     * Handles two broadcasts: a new notification message, which reloads the badge counts, and,
     * below API 24 only, a connectivity change, which refreshes ads once the device is online.
     */
    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            runOnUiThread {
                if (intent?.action.equals("new_notification_message_received")) {
                    loadBadgeCounts()
                } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    if (intent?.action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        if (MyApplication.getInstance().isOnline()) {
                            refreshContent()
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the bottom banner only if it was built in createBannerAd and has not been requested
     * yet.
     */
    private fun updateBottomAd() {
        if (bannerAd != null && bannerAdItem != null && bannerAdItem!!.getAdUnit() != null) {
            // A null requested state throws here; an ad already requested is not requested again.
            val requested = bannerAdItem!!.isRequested()!!
            if (!requested) {
                AdLoader.load(bannerAdItem!!)
            }
        }
    }

    /**
     * Copies the most recent selected rows into the ad slots. For example, with 3 ad positions and
     * 5 selected items, i starts at 2, so items 2, 3 and 4 fill the slots in order; with 2
     * selected and 3 positions, i starts at 0 and the third slot is left as it was.
     */
    private fun insertAdsIntoList() {
        if (selectedItems.size <= 0 || listAd == null || contentList.size <= 0 || adPositions.size <= 0 || displayList.size <= 0) {
            return
        }
        val adCount = adPositions.size
        val selectedCount = selectedItems.size
        var i = selectedCount - adCount
        if (i < 0) {
            i = 0
        }
        for (j in 0 until adCount) {
            val pos = adPositions[j]
            if (i < selectedCount) {
                displayList[pos] = selectedItems[i]
                i++
            }
        }
        notifyAdapter()
    }

    /**
     * Does nothing while offline. It first requests the list and banner ads on the UI thread, then
     * fills the ad slots in displayList. For example, with 4 ad positions and 1 selected row,
     * openSlots is 3, so the last three positions are offered first to exitAd and then to listAd.
     */
    private fun refreshContent() {
        if (!MyApplication.getInstance().isOnline()) {
            return
        }
        runOnUiThread {
            showListAd()
            updateBottomAd()
        }
        if (adPositions.size <= 0) {
            return
        }
        val adCount = adPositions.size
        val selectedCount = selectedItems.size
        val openSlots = adCount - selectedCount
        if (selectedCount > 0) {
            insertAdsIntoList()
        }
        // showAdsForPositions assigns only slots that have no ad unit yet, so slots claimed by
        // exitAd are skipped when listAd is offered.
        if (openSlots > 0) {
            showAdsForPositions(openSlots, exitAd)
            showAdsForPositions(openSlots, listAd)
        }
    }

    /**
     * Marks each promoted app as installed or not; a null package name is looked up as an empty
     * string.
     */
    private fun markInstalledApps() {
        if (installedAppsMarked) {
            return
        }
        installedAppsMarked = true
        val list = appList ?: return
        if (list.size > 0) {
            for (i in 0 until list.size) {
                list[i].setInstalled(isPackageInstalled(this, list[i].getPackageName() ?: ""))
            }
        }
    }

    /**
     * Saves the flipped flag under night_mode and restarts, so applyTheme chooses the theme again
     * in onCreate.
     */
    private fun toggleNightMode() {
        nightMode = !nightMode
        val pref = MyApplication.getInstance().getPreferences()
        pref?.edit()?.putBoolean("night_mode", nightMode)?.apply()
        restartActivity()
    }

    /**
     * Shows the restarting message and recreates the activity after one second, which reruns
     * onCreate with the current locale and theme.
     */
    private fun restartActivity() {
        val message = resources.getString(digital.ringtones.free.download.com.R.string.restarting)
        showProgressDialog(message)
        Handler().postDelayed({
            dismissProgressDialog()
            recreate()
        }, 1000)
    }

    /**
     * If the exit ad has loaded, shows a wait dialog, shows the ad after 300 ms and dismisses the
     * dialog 500 ms later, without finishing the activity; if not, or once pendingExit is set, the
     * back press goes through normally.
     */
    private fun showExitAd() {
        if (listAdUnit != null && listAdItem?.getAdUnit() != null && !pendingExit) {
            if (listAdItem!!.isLoaded()) {
                pendingExit = true
                val message = resources.getString(digital.ringtones.free.download.com.R.string.please_wait)
                showProgressDialog(message)
                Handler().postDelayed({
                    AdLoader.show(listAdItem!!)
                    Handler().postDelayed({
                        dismissProgressDialog()
                    }, 500)
                }, 300)
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Reads both counters from preferences on the calling thread, clamps negative values to zero,
     * then updates the badges and the night-mode check on the UI thread.
     */
    private fun loadBadgeCounts() {
        newNotificationCount = PrefsHelper.getInt(preferences, "new_notifications", 0)
        newBookmarkCount = PrefsHelper.getInt(preferences, "new_bookmarks", 0)
        if (newNotificationCount < 0) {
            newNotificationCount = 0
        }
        if (newBookmarkCount < 0) {
            newBookmarkCount = 0
        }
        runOnUiThread {
            setNotificationBadge(newNotificationCount)
            setNewNotificationCounter(newNotificationCount)
            setBookmarkBadge(newBookmarkCount)
            if (nightModeItem != null) {
                nightModeItem!!.setChecked(PrefsHelper.getBoolean(preferences, "night_mode", false))
            }
        }
    }

    /**
     * Called before super.onCreate. The system language is offered as the default only if it is
     * among the supported languages; otherwise an empty default goes to the PrefsHelper getters.
     */
    private fun initLocale() {
        nightMode = PrefsHelper.isNightMode(preferences)
        applyTheme()
        val systemLang = Locale.getDefault().language
        var uiLang = ""
        if (PrefsHelper.uiLanguages().contains(systemLang)) {
            uiLang = systemLang
        }
        var contentLang = ""
        if (PrefsHelper.contentLanguages().contains(systemLang)) {
            contentLang = systemLang
        }
        uiLanguage = PrefsHelper.getUiLanguage(preferences, uiLang)
        contentLanguage = PrefsHelper.getContentLanguage(preferences, contentLang)
        setAppLocale(uiLanguage)
    }

    /**
     * Takes effect only if called before views are inflated, which onCreate ensures by calling
     * initLocale first.
     */
    private fun applyTheme() {
        if (nightMode) {
            setTheme(digital.ringtones.free.download.com.R.style.MainActivityDarkNight)
        } else {
            setTheme(digital.ringtones.free.download.com.R.style.MainActivityClearDay)
        }
    }

    /**
     * Returns early when no dialog exists or none is showing; the dismissal runs on the UI thread
     * because callers run on worker threads and Handler callbacks.
     */
    private fun dismissProgressDialog() {
        if (spinnerDialog == null) {
            return
        }
        if (!spinnerDialog!!.isShowing) {
            return
        }
        runOnUiThread {
            spinnerDialog!!.dismiss()
            spinnerDialog!!.hide()
        }
    }

    /**
     * Callable from any thread; it hands displayList to the adapter on the UI thread and retries
     * every 500 ms while a layout pass is running.
     */
    private fun notifyAdapter() {
        if (recyclerView == null) {
            return
        }
        runOnUiThread {
            // The adapter may not be updated while the list is computing its layout, so try again later
            if (recyclerView!!.isComputingLayout) {
                Handler().postDelayed({
                    notifyAdapter()
                }, 500)
                return@runOnUiThread
            }
            adapter?.updateItems(displayList)
        }
    }

    /**
     * Flips the bookmark, where 0 becomes 1 and any other value becomes 0, writes it to storage,
     * and only if a row was updated adjusts the new_bookmarks counter by one. For example, a
     * counter of 0 with an unbookmark gives -1, which is clamped back to 0. The row icon and the
     * drawer badge then follow the new state.
     */
    private fun toggleBookmark(view: View, i: Int, item: ListItem) {
        val ringtone = item.getContent()
        if (ringtone !is RingtoneItem) {
            return
        }
        val currentState = ringtone.getBookmark()
        val values = ContentValues()
        var newState = 0
        if (currentState == 0) {
            newState = 1
        }
        values.put(DatabaseColumns.bookmarkColumn(), newState)
        val updated = storage?.updateRingtone(ringtone.getId(), values) ?: -1
        if (updated <= 0) {
            return
        }
        var count = PrefsHelper.getInt(preferences, "new_bookmarks", 0)
        count += if (newState == 1) 1 else -1
        if (count < 0) {
            count = 0
        }
        val pref = MyApplication.getInstance().getPreferences()
        pref!!.edit()?.putInt("new_bookmarks", count)?.apply()
        ringtone.setBookmark(newState)
        val imageView = view.findViewById<ImageView>(digital.ringtones.free.download.com.R.id.bookmark_view)
        val icon = if (ringtone.getBookmark() == 0) {
            digital.ringtones.free.download.com.R.mipmap.bookmark_blue
        } else {
            PrefsHelper.setAnalyticsTag(analytics, "CONTENT_BOOKMARKED", ringtone.getTitle())
            digital.ringtones.free.download.com.R.mipmap.bookmarked_blue
        }
        imageView.setImageResource(icon)
        setBookmarkBadge(count)
    }

    /**
     * Share shows a short dialog for 1.5 s and opens a chooser with the store link for pkg. Rate
     * opens the market URI in a separate document task and falls back to the web store page when
     * no app handles it.
     */
    private fun performShareOrRate(action: PrefsHelper.ShareAction, pkg: String) {
        val intent: Intent
        if (action == PrefsHelper.ShareAction.Share) {
            val message = resources.getString(digital.ringtones.free.download.com.R.string.share_app)
            showProgressDialog(message)
            Handler().postDelayed({
                dismissProgressDialog()
            }, 1500)
            intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(digital.ringtones.free.download.com.R.string.app_name))
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$pkg")
            intent.type = "text/plain"
            val shareTitle = resources.getString(digital.ringtones.free.download.com.R.string.share_app)
            val chooser = Intent.createChooser(intent, shareTitle)
            startActivity(chooser)
            return
        } else if (action == PrefsHelper.ShareAction.RateComment) {
            val uri = Uri.parse("market://details?id=$pkg")
            intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val webUri = Uri.parse("https://play.google.com/store/apps/details?id=$pkg")
                startActivity(Intent(Intent.ACTION_VIEW, webUri))
            }
            return
        }
    }

    /**
     * Ignores indices past the end, because displayList may have been rebuilt since the loader
     * captured the position.
     */
    private fun addSelectedItem(i: Int) {
        if (i < displayList.size) {
            selectedItems.add(displayList[i])
        }
    }

    /**
     * Runs one queued action. Network tasks delete it only through handleAssetResult on success,
     * and a missing URL deletes it at once. Subscribe deletes it only when the topic subscription
     * succeeds. App and ad updates are dropped if the assets version is not newer than the last
     * fetch. Any exception is caught here, so processNotifications goes on to the next action.
     */
    private fun handleNotificationAction(action: NotificationAction) {
        val ctx = baseContext
        try {
            when (action.getKind()) {
                NotificationKind.SaveToken -> {
                    val token = MyApplication.getInstance().getPreferences()!!.getString("notification_token", "")!!
                    val json = NotificationHelper.buildTokenPayload(token)
                    val url = preferences.getString("web_service_url", "http://203.0.113.10/web-services/index.php")!!
                    if (!url.isEmpty()) {
                        val task = AssetTasks.Task()
                        task.setContext(ctx)
                        task.setUrl(url)
                        task.setParams(json)
                        task.setCallback(::handleAssetResult)
                        task.setAction(action)
                        val runner = AssetTasks.Runner()
                        runner.execute(task)
                        return
                    }
                    storage?.deleteAction(action.getId())
                }
                NotificationKind.Revert -> {
                    val token = MyApplication.getInstance().getPreferences()?.getString("notification_token", "")!!
                    val json = NotificationHelper.buildRevertPayload(token)
                    val url = action.getUrl()
                    if (url.isNotEmpty()) {
                        val task = AssetTasks.Task()
                        task.setContext(ctx)
                        task.setUrl(url)
                        task.setParams(json)
                        task.setCallback(::handleAssetResult)
                        task.setAction(action)
                        AssetTasks.Runner().execute(task)
                        return
                    }
                    storage?.deleteAction(action.getId())
                }
                NotificationKind.Subscribe -> {
                    FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            storage?.deleteAction(action.getId())
                        }
                    }
                }
                NotificationKind.UpdateApps -> {
                    val lastModified = PrefsHelper.assetsVersion()
                    val lastFetched = MyApplication.getInstance().getPreferences()!!.getLong("apps_json_fetched_on", 0L)
                    if (lastModified <= lastFetched) {
                        storage?.deleteAction(action.getId())
                        return
                    }
                    val task = AssetTasks.Task()
                    task.setContext(ctx)
                    task.setUrl("")
                    task.setParams(JSONObject())
                    task.setCallback(::handleAssetResult)
                    task.setAction(action)
                    AssetTasks.AppsTask().execute(task)
                }
                NotificationKind.UpdateAds -> {
                    val lastModified = PrefsHelper.assetsVersion()
                    val lastFetched = MyApplication.getInstance().getPreferences()!!.getLong("ad_ids_json_fetched_on", 0L)
                    if (lastModified <= lastFetched) {
                        storage?.deleteAction(action.getId())
                        return
                    }
                    val task = AssetTasks.Task()
                    task.setContext(ctx)
                    task.setUrl("")
                    task.setParams(JSONObject())
                    task.setCallback(::handleAssetResult)
                    task.setAction(action)
                    AssetTasks.AdsTask().execute(task)
                }
                NotificationKind.ResetData -> {
                    storage?.deleteAction(action.getId())
                }
                else -> {
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Sets the process default locale and updates this activity's resources, using the locale
     * field below API 24 and setLocale from there on.
     */
    private fun setAppLocale(lang: String) {
        val metrics = resources.displayMetrics
        val config = Configuration(resources.configuration)
        val locale = Locale(lang)
        Locale.setDefault(locale)
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            config.locale = locale
        } else {
            config.setLocale(locale)
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            resources.updateConfiguration(config, metrics)
        } else {
            resources.updateConfiguration(config, metrics)
            createConfigurationContext(config)
        }
    }

    /**
     * Launches the installed app; any exception from the launch falls back to openStore with the
     * same package.
     */
    private fun openApp(pkg: String, store: String?) {
        try {
            val intent = packageManager.getLaunchIntentForPackage(pkg)
            startActivity(intent)
            PrefsHelper.setAnalyticsTag(analytics, "EVENT_APP_OPEN_MAIN", pkg)
        } catch (ex: Exception) {
            openStore(pkg, store)
        }
    }

    /**
     * A non-empty link that is not a store details link opens directly in a viewer; otherwise it
     * tries the market URI and falls back to the web store page. Both store paths log the install
     * event.
     */
    private fun openStore(pkg: String, url: String?) {
        if (url != null && !url.isEmpty() && !url.startsWith("https://play.google.com/store/apps/details?id=", true)) {
            val goIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(goIntent)
            return
        }
        try {
            val uri = Uri.parse("market://details?id=$pkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            PrefsHelper.setAnalyticsTag(analytics, "EVENT_APP_INSTALL_MAIN", pkg)
        } catch (e: ActivityNotFoundException) {
            val webUri = Uri.parse("https://play.google.com/store/apps/details?id=$pkg")
            val webIntent = Intent(Intent.ACTION_VIEW, webUri)
            startActivity(webIntent)
            PrefsHelper.setAnalyticsTag(analytics, "EVENT_APP_INSTALL_MAIN", pkg)
        }
    }

    /**
     * Does nothing while offline. It fetches ad ids when forced or when the stored fetch time is
     * older than the assets version. For example, on first run lastFetched is 0, so any positive
     * version triggers the load.
     */
    private fun loadAdIds(force: Boolean) {
        if (!MyApplication.getInstance().isOnline()) {
            return
        }
        val lastFetched = PrefsHelper.getLong(preferences, "ad_ids_json_fetched_on", 0L)
        val lastModified = PrefsHelper.assetsVersion()
        if (force || lastFetched < lastModified) {
            adsNeedReload = false
            AssetTasks.loadAdIds(this, lastModified)
        }
    }

    /**
     * Callback for AssetTasks: deletes the queued action only on success, and only when the result
     * object is the action itself.
     */
    private fun handleAssetResult(success: Boolean, obj: Any?) {
        if (success && obj != null && obj is NotificationAction && storage != null) {
            storage!!.deleteAction(obj.getId())
        }
    }

    /**
     * A package counts as installed if the package manager can return its info;
     * NameNotFoundException means it is not installed.
     */
    private fun isPackageInstalled(context: Context, pkg: String): Boolean {
        val pm = context.packageManager
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /**
     * For content rows, turns the display index into a contentList index before opening the
     * player. For example, with ads at [3, 7], a click on index 8 skips 2 ad slots and opens
     * content 6. Ad rows that carry an app open it if installed, or its store page if not.
     */
    private fun onListItemClick(view: View, index: Int, item: ListItem) {
        if (item.getType() == PrefsHelper.ItemType.content && item.getContent() != null && item.getContent() is RingtoneItem) {
            if (adPositions.size > 0) {
                // Ad slots before the clicked row do not count as content positions
                var offset = 0
                for (pos in adPositions) {
                    if (pos < index) {
                        offset++
                    }
                }
                val adjusted = index - offset
                openPlayer(adjusted)
            } else {
                openPlayer(index)
            }
            return
        }
        if (item.getType() == PrefsHelper.ItemType.ad && item.getApp() != null) {
            val app = item.getApp()!!
            val pkg = app.getPackageName()!!
            if (isPackageInstalled(this, pkg)) {
                openApp(pkg, app.getStoreUrl())
            } else {
                openStore(pkg, app.getStoreUrl())
            }
        }
    }

    /**
     * Rebuilds displayList and adPositions from contentList. With interval 3 and 7 items, the
     * result is c0 c1 c2 A c3 c4 c5 A c6 and adPositions is [3, 7]. When the interval is zero or
     * less it becomes total, so only index 0 would match, and that index is excluded, so no ads
     * are added.
     */
    private fun reloadList(wantAds: Boolean) {
        displayList = ArrayList()
        adPositions = ArrayList()
        val total = contentList.size
        val appCount = if (appList != null) appList!!.size else 0
        if (total <= 0) {
            notifyAdapter()
            runOnUiThread {
                defaultText!!.setVisibility(View.VISIBLE)
            }
            return
        }
        runOnUiThread {
            defaultText!!.setVisibility(View.GONE)
        }
        var interval = AdManager.getAdInterval()
        if (interval <= 0) {
            interval = total
        }
        markInstalledApps()
        var appIndex = 0
        // An ad slot is inserted before every interval-th content row
        for (i in 0 until total) {
            if (adsEnabled && wantAds && i > 0 && interval > 0 && i % interval == 0) {
                // A slot is added only if a list ad exists or there are apps to promote; promoted
                // apps are assigned in turn and wrap around after the last one.
                if (listAd != null || appCount > 0) {
                    val adItem = ListItem()
                    adItem.setType(PrefsHelper.ItemType.ad)
                    adItem.setContent(null)
                    if (appCount > 0) {
                        adItem.setApp(appList!![appIndex])
                        appIndex++
                        if (appIndex >= appCount) {
                            appIndex = 0
                        }
                    }
                    adPositions.add(displayList.size)
                    displayList.add(adItem)
                }
            }
            val contentItem = ListItem()
            contentItem.setType(PrefsHelper.ItemType.content)
            contentItem.setContent(contentList[i])
            displayList.add(contentItem)
        }
        notifyAdapter()
    }

    /**
     * Passes the whole contentList and the index within it; the player returns changes that
     * onActivityResult applies by the same indices.
     */
    private fun openPlayer(index: Int) {
        val intent = Intent(this, ActivityPlay::class.java)
        intent.putExtra("position", index)
        intent.putParcelableArrayListExtra("list", contentList)
        intent.putParcelableArrayListExtra("adsdata", adsData)
        startActivityForResult(intent, requestPlay)
    }

    /**
     * An empty text hides the count when there are no new bookmarks.
     */
    private fun setBookmarkBadge(count: Int) {
        if (bookmarkCounter != null) {
            bookmarkCounter!!.text = if (count > 0) count.toString() else ""
        }
    }

    /**
     * Hides the drawer notification row entirely at zero, and otherwise shows the count followed
     * by the localised label.
     */
    private fun setNotificationBadge(count: Int) {
        if (notificationBar != null) {
            notificationBar!!.setVisibility(if (count > 0) View.VISIBLE else View.GONE)
        }
        if (notificationText != null) {
            notificationText!!.text = if (count > 0) "$count ${resources.getString(digital.ringtones.free.download.com.R.string.new_notification)}" else ""
        }
    }

    private fun setNewNotificationCounter(count: Int) {
        notificationFab?.setCount(count)
    }

    /**
     * Always listens for the in-app notification broadcast; the connectivity action is added only
     * below API 24, where the network callback is not used.
     */
    private fun registerNetworkReceivers() {
        val filter = IntentFilter()
        filter.addAction("new_notification_message_received")
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        }
        if (connectivityManager == null) {
            connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        // From API 33 a receiver of the app's own broadcasts must say that it is not exported.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(connectionReceiver, filter)
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            connectivityManager?.registerDefaultNetworkCallback(networkCallback as ConnectivityManager.NetworkCallback)
        }
    }

    /**
     * Must pair with registerNetworkReceivers, since unregisterReceiver fails for a receiver that
     * is not registered; onPause and onResume keep them balanced.
     */
    private fun unregisterNetworkReceivers() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && connectivityManager != null) {
            connectivityManager?.unregisterNetworkCallback(networkCallback as ConnectivityManager.NetworkCallback)
        }
        unregisterReceiver(connectionReceiver)
    }

    /**
     * Binds the drawer, badges, list and adapter on the UI thread, creates the database, then
     * moves all data loading to a worker thread.
     */
    private fun setupViews() {
        val toolbar = findViewById<Toolbar>(digital.ringtones.free.download.com.R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawer = drawer_layout
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar,
            digital.ringtones.free.download.com.R.string.navigation_drawer_open,
            digital.ringtones.free.download.com.R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(digital.ringtones.free.download.com.R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val notificationItem = navigationView.getMenu().findItem(digital.ringtones.free.download.com.R.id.menu_notifications)
        // The notifications menu item's action view holds both the badge row and its text, while
        // the bookmarks item's action view is the counter itself.
        notificationBar = notificationItem.getActionView() as RelativeLayout
        notificationText = notificationBar?.findViewById<TextView>(digital.ringtones.free.download.com.R.id.menu_counter_text_id) as TextView
        val bookmarkItem = navigationView.getMenu().findItem(digital.ringtones.free.download.com.R.id.menu_bookmarks)
        bookmarkCounter = bookmarkItem.getActionView() as TextView
        notificationFab = findViewById(digital.ringtones.free.download.com.R.id.notificationButton)
        nightModeItem = navigationView.getMenu().findItem(digital.ringtones.free.download.com.R.id.menu_night_mode)
        analytics = FirebaseAnalytics.getInstance(this)
        bottomAd = findViewById(digital.ringtones.free.download.com.R.id.bottom_ad)
        recyclerView = findViewById(digital.ringtones.free.download.com.R.id.list_view)
        defaultText = findViewById(digital.ringtones.free.download.com.R.id.default_text)
        // The adapter is given the displayList instance that exists now; later rebuilds reach it
        // through notifyAdapter and updateItems.
        adapter = ItemAdapter(this, displayList, itemClickListener)
        val layoutManager = LinearLayoutManager(applicationContext)
        recyclerView?.setNestedScrollingEnabled(false)
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setDrawingCacheEnabled(false)
        recyclerView?.setAdapter(adapter)
        storage = AppDatabase(this)
        Thread {
            initialize()
        }.start()
    }

    /**
     * The order matters: first-run seeding fills storage before anything is read, ad units are
     * picked before reloadList decides whether to add slots, and loadAdViews builds the ad items
     * that refreshContent then requests. Fetching ad ids and running notification actions happen
     * on a further thread, and the loading dialog closes one second after this is queued.
     */
    private fun initialize() {
        PrefsHelper.setAnalyticsTag(analytics, "ACTIVITY", "MAIN_ACTIVITY")
        initFirstRun()
        loadAds()
        loadAppList()
        loadContent()
        reloadList(true)
        loadBadgeCounts()
        loadAdViews()
        refreshContent()
        Thread {
            loadAdIds(adsNeedReload)
            processNotifications()
        }.start()
        runOnUiThread {
            Handler().postDelayed({
                dismissProgressDialog()
            }, 1000)
        }
    }

    /**
     * Runs once: it picks the system language for the UI and the content, or the first supported
     * one if the system language is not listed, seeds storage, and resets both fetch times to 0 so
     * assets are fetched again.
     */
    private fun initFirstRun() {
        val initialized = PrefsHelper.getBoolean(preferences, "app_initialized", false)
        if (initialized) {
            return
        }
        val sysLang = Locale.getDefault().language
        var contentLang = sysLang
        if (!PrefsHelper.contentLanguages().contains(sysLang) && PrefsHelper.contentLanguages().isNotEmpty()) {
            contentLang = PrefsHelper.contentLanguages()[0]
        }
        var uiLang = sysLang
        if (!PrefsHelper.uiLanguages().contains(sysLang) && PrefsHelper.uiLanguages().isNotEmpty()) {
            uiLang = PrefsHelper.uiLanguages()[0]
        }
        if (storage != null) {
            ContentSeeder.seed(this, storage!!)
        }
        val editor = MyApplication.getInstance().getPreferences()!!.edit()
        editor?.putBoolean("app_initialized", true)
            ?.putString("language_ui", uiLang)
            ?.putString("language_content", contentLang)
            ?.putLong("apps_json_fetched_on", 0L)
            ?.putLong("ad_ids_json_fetched_on", 0L)
            ?.apply()
        adsNeedReload = true
    }

    /**
     * Skips actions that need a network while offline and leaves them queued. All pending display
     * actions collapse into one: they are deleted together and notifications are shown only if
     * notification_status is enabled.
     */
    private fun processNotifications() {
        val items: ArrayList<NotificationAction> = storage?.getActions() ?: ArrayList()
        if (items.size <= 0) {
            return
        }
        val online = MyApplication.getInstance().isOnline()
        var displayNew = false
        for (i in 0 until items.size) {
            val item = items[i]
            if (item.getKind().needsNetwork() && !online) {
                continue
            }
            if (item.getKind() == NotificationKind.DisplayNewNotifications) {
                displayNew = true
            } else {
                handleNotificationAction(item)
            }
        }
        val statusEnabled = MyApplication.getInstance().getPreferences()?.getBoolean("notification_status", true)!!
        if (displayNew) {
            storage?.deleteActionsOfKind(NotificationKind.DisplayNewNotifications.code())
            if (statusEnabled) {
                NotificationHelper.showNotifications(baseContext, storage?.getNotifications()!!)
            }
        }
    }

    /**
     * Bookmarks keep only rows whose value is 1. Search matches title or subtitle without regard
     * to case. The content filter and an empty query return allContent itself, not a copy.
     */
    private fun applyFilter() {
        contentList = when {
            allContent.size <= 0 -> ArrayList()
            else -> when (currentFilter) {
                PrefsHelper.Filter.content -> allContent
                PrefsHelper.Filter.bookmarks -> ArrayList(allContent.filter { it.getBookmark() == 1 })
                PrefsHelper.Filter.search -> when {
                    searchQuery == "" -> allContent
                    else -> ArrayList(allContent.filter {
                        it.getTitle().contains(searchQuery, true) || it.getSubtitle().contains(searchQuery, true)
                    })
                }
            }
        }
    }

    /**
     * contentList shares the loaded instance, so changes to its items also change allContent.
     */
    private fun loadContent() {
        allContent = storage?.getRingtones(PrefsHelper.Filter.content, "") ?: ArrayList()
        contentList = allContent
    }

    /**
     * Must run before loadAdViews, because loadAdUnits sets the units those views are built from.
     */
    private fun loadAds() {
        adsData = storage?.getAds()
        loadAdUnits()
    }

    /**
     * The query adds a random order, so the promoted apps rotate differently on each load;
     * clearing installedAppsMarked makes the new list be checked again.
     */
    private fun loadAppList() {
        appList = storage?.getApps(applicationContext.packageName, "", " ORDER BY RANDOM()")
        installedAppsMarked = false
    }

    /**
     * Clears every unit first, so an empty or missing ads list leaves all ads off.
     */
    private fun loadAdUnits() {
        listAd = null
        bannerAd = null
        listAdUnit = null
        bannerAdUnit = null
        exitAd = null
        if ((adsData?.size ?: 0) <= 0) {
            return
        }
        listAdUnit = AdManager.pickListAdUnit(adsData!!)
        bannerAdUnit = AdManager.pickBannerAdUnit(adsData!!)
        bannerAd = AdManager.pickBannerAd(adsData!!)
        exitAd = AdManager.pickExitAd(adsData!!)
        listAd = AdManager.pickListAd(adsData!!)
    }

    private fun loadAdViews() {
        createListAd()
        createBannerAd()
        onAdsLoaded()
    }

    /**
     * Built once and prepared without showing on load; showExitAd displays it later on back press.
     */
    private fun createListAd() {
        if (listAdUnit == null) {
            return
        }
        if (listAdItem == null) {
            listAdItem = ListItem()
            listAdItem!!.setType(PrefsHelper.ItemType.ad)
            listAdItem!!.setAdUnit(listAdUnit)
            val request = AdRequest()
            request.setAction(AdManager.Action.Reload)
            request.setAdConfig(MyApplication.getInstance().getAdConfig())
            request.setAutoReload(false)
            request.setShowOnLoad(false)
            listAdItem!!.setAdRequest(request)
            AdLoader.prepare(this, listAdItem!!)
        }
    }

    /**
     * Built once and prepared to show as soon as it loads, inside the bottomAd container.
     */
    private fun createBannerAd() {
        if (bannerAd == null) {
            return
        }
        if (bannerAdItem == null) {
            bannerAdItem = ListItem()
            bannerAdItem!!.setType(PrefsHelper.ItemType.ad)
            bannerAdItem!!.setAdUnit(bannerAd)
            val request = AdRequest()
            request.setAction(AdManager.Action.Reload)
            request.setAdConfig(MyApplication.getInstance().getAdConfig())
            request.setAutoReload(false)
            request.setShowOnLoad(true)
            request.setContainer(bottomAd)
            bannerAdItem!!.setAdRequest(request)
            AdLoader.prepare(this, bannerAdItem!!)
        }
    }

    private fun onAdsLoaded() {
        // no-op
    }

    /**
     * Requests the list ad once; isRequested must not return null here.
     */
    private fun showListAd() {
        if (listAdUnit != null && listAdItem != null && listAdItem!!.getAdUnit() != null) {
            val requested = listAdItem!!.isRequested()!!
            if (!requested) {
                AdLoader.load(listAdItem!!)
            }
        }
    }

    /**
     * Looks only at the last count ad positions. For example, with 5 positions and count 2,
     * indices 3 and 4 are checked, and each slot without a unit gets this one. Only slots newly
     * assigned here are passed to the loader that matches the ad type, which reports selected rows
     * back through addSelectedItem.
     */
    private fun showAdsForPositions(count: Int, item: AdItem?) {
        if (item == null || contentList.size <= 0 || adPositions.size <= 0 || displayList.size <= 0) {
            return
        }
        var loadedCount = 0
        val total = adPositions.size
        val positions = ArrayList<Int>()
        for (i in (total - count) until total) {
            val pos = adPositions[i]
            if (displayList[pos].getAdUnit() == null) {
                positions.add(pos)
                loadedCount++
                displayList[pos].setAdUnit(item)
            }
        }
        if (loadedCount > 0) {
            runOnUiThread {
                if (AdManager.isBannerAd(item)) {
                    BannerAdLoader.loadAds(count, this, adapter!!, displayList, positions, item, MyApplication.getInstance().getAdConfig()) {
                        addSelectedItem(it)
                    }
                } else if (AdManager.isListAd(item)) {
                    ListAdLoader.loadAds(count, this, adapter!!, displayList, positions, item, MyApplication.getInstance().getAdConfig()) {
                        addSelectedItem(it)
                    }
                }
            }
        }
    }

    /**
     * Creates the dialog lazily on the UI thread, updates its title when a message is given, and
     * shows it only if it is not already showing.
     */
    private fun showProgressDialog(message: String) {
        runOnUiThread {
            if (spinnerDialog == null) {
                spinnerDialog = SpinnerDialog(this)
            }
            if (message.isNotEmpty()) {
                spinnerDialog?.setDialogTitle(message)
            }
            if (spinnerDialog != null && !spinnerDialog!!.isShowing) {
                spinnerDialog!!.show()
            }
        }
    }

    /**
     * Closes the drawer first, then acts on the item. Settings reuses requestLanguage, so its
     * result is handled like the language screen's. Rate and share use this app's own package.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val drawer = drawer_layout
        drawer.closeDrawer(GravityCompat.START)
        val id = item.itemId
        val intent: Intent?
        if (id == digital.ringtones.free.download.com.R.id.menu_bookmarks) {
            currentFilter = PrefsHelper.Filter.bookmarks
            searchQuery = ""
            applyFilter()
            reloadList(true)
        } else if (id == digital.ringtones.free.download.com.R.id.menu_disclaimer) {
            intent = Intent(this, ActivityDisclaimer::class.java)
            startActivity(intent)
        } else if (id == digital.ringtones.free.download.com.R.id.menu_language) {
            intent = Intent(this, ActivityLanguage::class.java)
            intent.putParcelableArrayListExtra("adsdata", adsData)
            startActivityForResult(intent, requestLanguage)
        } else if (id == digital.ringtones.free.download.com.R.id.menu_night_mode) {
            toggleNightMode()
        } else if (id == digital.ringtones.free.download.com.R.id.menu_notifications) {
            intent = Intent(this, ActivityNotifications::class.java)
            intent.putExtra("source", PrefsHelper.Source.App)
            startActivity(intent)
        } else if (id == digital.ringtones.free.download.com.R.id.menu_settings) {
            intent = Intent(this, ActivitySettings::class.java)
            startActivityForResult(intent, requestLanguage)
        } else if (id == digital.ringtones.free.download.com.R.id.nav_about) {
            startActivity(Intent(this, ActivityAbout::class.java))
            return true
        } else if (id == digital.ringtones.free.download.com.R.id.nav_more_apps) {
            startActivity(Intent(this, ActivityMoreApps::class.java))
            return true
        } else {
            var action: PrefsHelper.ShareAction? = null
            if (id == digital.ringtones.free.download.com.R.id.nav_rating) {
                action = PrefsHelper.ShareAction.RateComment
            } else if (id == digital.ringtones.free.download.com.R.id.nav_share) {
                action = PrefsHelper.ShareAction.Share
            }
            if (action != null) {
                val pkg = applicationInfo.packageName
                performShareOrRate(action, pkg)
            }
        }
        return true
    }

    /**
     * For the player, reads the changed indices and applies each bookmark or status change that is
     * zero or more to contentList on a worker thread, refreshing the adapter only if something
     * differs. Each index is used both in the returned list and in contentList.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestLanguage) {
            // Only RESULT_OK with languageChanged set restarts the activity.
            if (resultCode == RESULT_CANCELED) {
                return
            }
            if (resultCode == RESULT_OK && data?.getBooleanExtra("languageChanged", false) == true) {
                restartActivity()
            }
            return
        } else if (requestCode != requestPlay) {
            return
        }
        if (resultCode != RESULT_OK) {
            return
        }
        thread {
            try {
                if (data == null || data.extras == null) {
                    return@thread
                }
                val positions = data.extras!!.getIntegerArrayList("positions") ?: return@thread
                val changeCount = positions.size
                if (changeCount <= 0) {
                    return@thread
                }
                val bookmarkChanges = data.extras!!.getParcelableArrayList<BookmarkChange>("list") ?: return@thread
                var anyChanged = false
                for (i in 0 until changeCount) {
                    val index = positions[i]
                    val change = bookmarkChanges[index]
                    if (change.getBookmark() > -1 && contentList[index].getBookmark() != change.getBookmark()) {
                        contentList[index].setBookmark(change.getBookmark())
                        anyChanged = true
                    }
                    if (change.getStatus() > -1 && contentList[index].getStatus() != change.getStatus()) {
                        contentList[index].setStatus(change.getStatus())
                        anyChanged = true
                    }
                }
                if (anyChanged) {
                    notifyAdapter()
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Back press order: close the drawer if open, then leave bookmarks or search by going back to
     * all content, and only then try the exit ad.
     */
    override fun onBackPressed() {
        val drawer = drawer_layout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else if (currentFilter == PrefsHelper.Filter.bookmarks || currentFilter == PrefsHelper.Filter.search) {
            currentFilter = PrefsHelper.Filter.content
            searchQuery = ""
            applyFilter()
            reloadList(true)
            refreshContent()
        } else {
            showExitAd()
        }
    }

    /**
     * initLocale runs before super.onCreate so the theme and locale apply to everything that is
     * inflated; the loading dialog stays up until initialize dismisses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initLocale()
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(digital.ringtones.free.download.com.R.layout.activity_main)
        val message = resources.getString(digital.ringtones.free.download.com.R.string.loading)
        showProgressDialog(message)
    }

    /**
     * Keeps the menu and attaches searchListener to the search action's view.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(digital.ringtones.free.download.com.R.menu.menu_search, menu)
        val item = menu.findItem(digital.ringtones.free.download.com.R.id.action_search)
        val searchView = item.getActionView() as SearchView
        searchView.setIconifiedByDefault(true)
        searchView.setOnQueryTextListener(searchListener)
        return true
    }

    /**
     * Dismisses the dialog so it does not outlive the activity window.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (spinnerDialog != null) {
            spinnerDialog!!.dismiss()
            spinnerDialog = null
        }
    }

    /**
     * Click handler for the more-apps, rate, share and notification buttons, chosen by view id;
     * other ids are ignored.
     */
    fun onIClick(view: View) {
        val id = view.id
        val intent: Intent?
        if (id == digital.ringtones.free.download.com.R.id.more_app_btn) {
            intent = Intent(this, ActivityMoreApps::class.java)
            startActivity(intent)
            return
        } else if (id == digital.ringtones.free.download.com.R.id.rate_app_btn) {
            performShareOrRate(PrefsHelper.ShareAction.RateComment, applicationInfo.packageName)
            return
        } else if (id == digital.ringtones.free.download.com.R.id.share_app_btn) {
            performShareOrRate(PrefsHelper.ShareAction.Share, applicationInfo.packageName)
            return
        } else if (id == digital.ringtones.free.download.com.R.id.notificationButton) {
            intent = Intent(this, ActivityNotifications::class.java)
            intent.putExtra("source", PrefsHelper.Source.App)
            startActivity(intent)
        }
    }

    /**
     * Removes the listeners so no refresh or badge update runs while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        unregisterNetworkReceivers()
    }

    /**
     * Listeners and badges are refreshed on every resume, while view setup and background loading
     * run only the first time.
     */
    override fun onResume() {
        super.onResume()
        registerNetworkReceivers()
        loadBadgeCounts()
        if (!threadStarted) {
            threadStarted = true
            setupViews()
        }
    }
}
