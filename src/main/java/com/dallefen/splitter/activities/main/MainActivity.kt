/*
 * Runs the app's main screen: a ViewPager with tabs holds the chats, calls and status pages, and a
 * floating button changes its icon and action to match the selected page. Selecting chats on the
 * chats page swaps the toolbar into an action menu. Its delete, exit-group and mute items are
 * worked out from the chats adapter's selection and act on those chats through DataRepository and
 * ContactSyncer. The flags actionModeActive and searchOpen, along with currentPage, are shared by
 * the menu, back-press and page-change code, and exitActionMode and exitSearchMode are the only
 * places that reset the two flags. onCreate binds views before anything else touches them, starts
 * background work, records the version and user once, and checks remote config for an app update.
 */
package com.dallefen.splitter.activities.main

import android.Manifest
import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.dallefen.friends.R
import com.dallefen.splitter.activities.BaseActivity
import com.dallefen.splitter.activities.CameraActivity
import com.dallefen.splitter.activities.MyStatusActivity
import com.dallefen.splitter.activities.NewCallActivity
import com.dallefen.splitter.activities.NewChatActivity
import com.dallefen.splitter.activities.NewGroupActivity
import com.dallefen.splitter.activities.ProfilePhotoDialog
import com.dallefen.splitter.activities.TextStatusActivity
import com.dallefen.splitter.activities.settings.SettingsActivityNew
import com.dallefen.splitter.job.BackupJob
import com.dallefen.splitter.job.SaveTokenJob
import com.dallefen.splitter.job.SetLastSeenJob
import com.dallefen.splitter.job.StatusJob
import com.dallefen.splitter.model.realms.ChatEntry
import com.dallefen.splitter.model.realms.GroupEvent
import com.dallefen.splitter.model.realms.User
import com.dallefen.splitter.model.realms.UserEntry
import com.dallefen.splitter.services.FCMRegistrationService
import com.dallefen.splitter.services.InternetConnectedListener
import com.dallefen.splitter.services.NetworkService
import com.dallefen.splitter.utils.CallActionType
import com.dallefen.splitter.utils.ChatSyncHelper
import com.dallefen.splitter.utils.ContactSyncer
import com.dallefen.splitter.utils.DataRepository
import com.dallefen.splitter.utils.DefaultAvatars
import com.dallefen.splitter.utils.DialogClickHandler
import com.dallefen.splitter.utils.DimensionUtils
import com.dallefen.splitter.utils.DurationFormatter
import com.dallefen.splitter.utils.FirebaseHelper
import com.dallefen.splitter.utils.GroupSyncer
import com.dallefen.splitter.utils.ListenerRegistry
import com.dallefen.splitter.utils.NetworkUtils
import com.dallefen.splitter.utils.PermissionUtils
import com.dallefen.splitter.utils.RotateAnimator
import com.dallefen.splitter.utils.SettingsStateHelper
import com.dallefen.splitter.utils.UserRefs
import com.dallefen.splitter.utils.VersionUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import app.ads.AdFragment
import app.ads.CallsFragment
import app.core.ui.ads.ChatsFragment
import app.ads.StatusFragment
import app.ads.UpdateDialogFragment
import app.adapters.ChatsAdapter
import app.core.ui.adapters.MainPagerAdapter
import app.core.ui.listeners.ActionModeCallbacks
import app.core.ui.listeners.StatusListener

/**
 * The view fields are nullable but are filled by bindViews in onCreate and then force-unwrapped
 * everywhere, so any of these methods called before bindViews would throw.
 */
class MainActivity : BaseActivity(), RotateAnimator.OnRotationEndListener, ActionModeCallbacks, StatusListener {

    private var newChatFab: FloatingActionButton? = null

    private var textStatusFab: FloatingActionButton? = null

    private var toolbar: Toolbar? = null

    private var selectedChatText: TextView? = null

    /**
     * Set by updateActionModeItems and cleared only by exitActionMode; while true, back press and
     * page changes end the selection instead of doing their usual work.
     */
    private var actionModeActive = false

    /**
     * Set when the search item is tapped and cleared by exitSearchMode, which resets the filtered
     * page's list.
     */
    private var searchOpen = false

    private var searchView: SearchView? = null

    private var viewPager: ViewPager? = null

    private var tabLayout: TabLayout? = null

    /**
     * A snapshot of the stored users taken once in onCreate, later handed to the view model when
     * the status page becomes visible.
     */
    private var users: List<User>? = null

    /**
     * All listeners held here are dropped in onPause.
     */
    private var listenerRegistry: ListenerRegistry? = null

    private var pagerAdapter: MainPagerAdapter? = null

    /**
     * Created in onCreate with this activity as its end listener, so onRotationEnd fires when each
     * button rotation finishes.
     */
    private lateinit var rotateAnimator: RotateAnimator

    private var rootLayout: CoordinatorLayout? = null

    /**
     * Index of the selected pager page (0 chats, 1 calls, 2 status), updated in onPageSelected and
     * used to pick the search target and the floating button's action.
     */
    private var currentPage = 0

    private lateinit var viewModel: MainViewModel

    private val readContactsRequestCode = 452

    /**
     * Runs at construction, before onCreate; the callback ignores every state change.
     */
    init {
        SettingsStateHelper(object : SettingsStateHelper.Callback {
            override fun onStateChanged(enabled: Boolean) {}
        }).start()
    }

    /**
     * The loop returns false at the first chat that is not a group or is an inactive group, and
     * anyGroup keeps an empty selection from returning true. For example, two active groups give
     * true, while an active group plus an inactive one gives false.
     */
    private fun areAllSelectedActiveGroups(): Boolean {
        val selected = findSelectedChats() ?: return false
        var anyGroup = false
        for (chat in selected) {
            if (!chat.user.isGroupBool) return false
            if (!chat.user.group.isActive) return false
            anyGroup = true
        }
        return anyGroup
    }

    private fun openNewGroup() {
        startActivity(Intent(this, NewGroupActivity::class.java))
    }

    /**
     * Choosing No leaves the selection and action mode untouched; Yes deletes and then returns to
     * the main menu.
     */
    private fun confirmDeleteConversations() {
        AlertDialog.Builder(this)
            .setTitle(R.string.confirmation)
            .setMessage(R.string.delete_conversation_confirmation)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ ->
                val selected = findSelectedChats() ?: return@setPositiveButton
                // The selection is read when Yes is tapped, not when the dialog opens, so it
                // reflects the adapter at that moment.
                for (chat in selected) {
                    DataRepository.getInstance().deleteChat(chat.chatId)
                }
                exitActionMode()
            }
            .show()
    }

    /**
     * With no connection this returns without showing anything. Each selected chat gets its own
     * leave request and callback, and action mode ends as soon as the requests are sent, before
     * any callback reports back.
     */
    private fun confirmExitGroup() {
        if (!NetworkUtils.isConnected(this)) return
        AlertDialog.Builder(this)
            .setTitle(R.string.confirmation)
            .setMessage(R.string.exit_group)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ ->
                val selected = findSelectedChats() ?: return@setPositiveButton
                for (chat in selected) {
                    ContactSyncer.leaveGroup(chat.chatId, FirebaseHelper.getCurrentUid(), ExitGroupCallback(chat))
                }
                exitActionMode()
            }
            .show()
    }

    /**
     * Relies on page 0 being the ChatsFragment added first in setupViewPager; it is null until the
     * pager adapter exists.
     */
    private val chatAdapter: ChatsAdapter?
        get() {
            val adapter = pagerAdapter ?: return null
            return (adapter.getItem(0) as ChatsFragment).chatsAdapter
        }

    /**
     * Null, rather than an empty list, when there is no adapter, so callers treat "no adapter" and
     * "no selection" differently.
     */
    private fun findSelectedChats(): List<ChatEntry>? {
        return if (chatAdapter != null) chatAdapter!!.selectedChats else null
    }

    /**
     * Needs setContentView to have run, since every lookup reads the inflated activity_main
     * layout.
     */
    private fun bindViews() {
        newChatFab = findViewById(R.id.open_new_chat_fab)
        toolbar = findViewById(R.id.toolbar)
        selectedChatText = findViewById(R.id.tv_selected_chat)
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)
        textStatusFab = findViewById(R.id.text_status_fab)
        rootLayout = findViewById(R.id.root)
        setupViewPager()
        // Keeps the new-chat button drawn above the text-status button, which slides out from
        // behind it.
        newChatFab!!.bringToFront()
    }

    /**
     * Tabs are built from the adapter's pages, so setupTabTitles only finds tabs 0 to 2 after the
     * three fragments are added and the adapter is set.
     */
    private fun setupViewPager() {
        tabLayout!!.setupWithViewPager(viewPager)
        pagerAdapter = MainPagerAdapter(supportFragmentManager).apply {
            addFragment(ChatsFragment())
            addFragment(CallsFragment())
            addFragment(StatusFragment())
        }
        viewPager!!.adapter = pagerAdapter
        // With three pages, a limit of 2 keeps all the fragments alive.
        viewPager!!.offscreenPageLimit = 2
        setupTabTitles(3)
    }

    /**
     * True as soon as any one selected chat is an active group, unlike areAllSelectedActiveGroups,
     * which needs all of them.
     */
    private fun hasActiveGroupSelected(): Boolean {
        val selected = findSelectedChats() ?: return false
        for (chat in selected) {
            if (chat.user.isGroupBool && chat.user.group.isActive) return true
        }
        return false
    }

    /**
     * Results for both status screens, 9145 from the text-status screen and 9514 from the camera,
     * are passed on together with both codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MyStatusActivity.onStatusResult(this, 9145, 9514, requestCode, resultCode, data)
    }

    /**
     * True if at least one selected chat is muted; false when there is no adapter.
     */
    private fun anyChatMuted(): Boolean {
        for (chat in findSelectedChats() ?: return false) {
            if (chat.isMuted) return true
        }
        return false
    }

    /**
     * Each chat's flag is flipped on its own, so a muted chat is unmuted and an unmuted one muted.
     * updateSelectedCount hides this item when several chats are picked and any is muted, so a
     * multi-chat toggle only mutes.
     */
    private fun toggleMuteSelected() {
        val selected = findSelectedChats() ?: return
        for (chat in selected) {
            DataRepository.getInstance().setMuted(chat.chatId, !chat.isMuted)
        }
        exitActionMode()
    }

    /**
     * Ending action mode first keeps the selection menu from staying under an open search; the
     * item still expands because onOptionsItemSelected passes it to super.
     */
    private fun onSearchClicked() {
        if (actionModeActive) exitActionMode()
        searchOpen = true
    }

    private fun openSettings() {
        startActivity(Intent(this, SettingsActivityNew::class.java))
    }

    /**
     * The camera also offers picking an image, and its result comes back under code 9514 to
     * onActivityResult.
     */
    private fun openStatusCamera() {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("camera-view-show-pick-image", true)
        intent.putExtra("isStatus", true)
        startActivityForResult(intent, 9514)
    }

    /**
     * Runs from onCreate and again after every permission request where all permissions are
     * granted, so these starts and schedules can happen more than once. When
     * DurationFormatter.isSignedOut() is false, the three services start; otherwise the token job
     * (only while unsaved), the last-seen job and a chat sync run instead. Group sync, status and
     * backup run in both cases.
     */
    private fun startBackgroundServices() {
        if (!DurationFormatter.isSignedOut()) {
            startService(Intent(this, NetworkService::class.java))
            startService(Intent(this, InternetConnectedListener::class.java))
            startService(Intent(this, FCMRegistrationService::class.java))
        } else {
            if (!DefaultAvatars.isTokenSaved()) {
                SaveTokenJob.enqueue(this, null)
            }
            SetLastSeenJob.enqueue(this)
            ChatSyncHelper.sync(this)
        }
        if (!DefaultAvatars.isGroupsSynced()) {
            GroupSyncer.start(this)
        }
        StatusJob.schedule()
        BackupJob.schedule()
    }

    /**
     * Parts are compared left to right, missing parts count as 0 and the first unequal pair
     * decides; equal versions return false. For example, [3] against [2, 15] stops at the first
     * part and returns false because 3 is not below 2.
     */
    private fun isBelow(version: List<Long>, other: List<Long>): Boolean {
        for (i in 0 until maxOf(version.size, other.size)) {
            val part = version.getOrElse(i) { 0L }
            val otherPart = other.getOrElse(i) { 0L }
            if (part != otherPart) return part < otherPart
        }
        return false
    }

    /**
     * A forced dialog, with no cancel button, needs the app to be below both the latest and the
     * force version; being below only the latest shows a cancellable one. An app at or above the
     * latest version gets no dialog at all.
     */
    private fun checkForUpdate() {
        FirebaseHelper.fetchRemoteConfigVersions(this, object : FirebaseHelper.RemoteConfigCallback {
            override fun onVersionsReceived(latestVersion: String?, forceUpdateVersion: String?) {
                try {
                    // Versions are compared part by part as numbers
                    val currentVersion = packageManager.getPackageInfo(packageName, 0).versionName
                    val current = currentVersion!!.split(".").map { it.toLong() }
                    // A missing version throws so control jumps to the catch and no dialog is
                    // shown; a part that is not a number throws NumberFormatException the same
                    // way.
                    val latest = latestVersion?.split(".")?.map { it.toLong() } ?: throw NullPointerException()
                    val forceBound = forceUpdateVersion?.split(".")?.map { it.toLong() } ?: throw NullPointerException()
                    // For example "2.9.0" is below "2.10.0" (9 < 10), and a missing part counts
                    // as 0, so "2.1" is the same as "2.1.0".
                    val needsUpdate = isBelow(current, latest)
                    // Only used together with needsUpdate, so being below the force bound alone
                    // shows nothing.
                    val mustForce = isBelow(current, forceBound)
                    if (needsUpdate && mustForce) {
                        Log.e("Update", "Force")
                        val dialog = UpdateDialogFragment()
                        val args = Bundle()
                        args.putBoolean("display_cancel_btn", false)
                        args.putString("latest_version", latestVersion)
                        dialog.arguments = args
                        dialog.show(supportFragmentManager, "Update Dialog")
                    } else if (needsUpdate) {
                        Log.e("Update", "Normal")
                        val dialog = UpdateDialogFragment()
                        val args = Bundle()
                        args.putBoolean("display_cancel_btn", true)
                        args.putString("latest_version", latestVersion)
                        dialog.arguments = args
                        dialog.show(supportFragmentManager, "Update Dialog")
                    } else {
                        Log.e("Update", "UpTo Date")
                    }
                } catch (ex: Exception) {
                    // The NullPointerExceptions thrown above carry no message, so those cases log
                    // nothing.
                    ex.message?.let { Log.e("Update_Error", it) }
                }
            }

            override fun onConfigError(message: String?) {
                if (message != null) Log.e("Update_Error", message)
            }
        })
    }

    /**
     * Does nothing while the main menu is showing, since only the action menu has the delete item.
     * If any selected chat is an active group, delete is hidden and exit-group is shown only when
     * every chat is an active group. Example: one active group plus one ordinary chat hides both.
     * Without active groups, delete is shown and exit-group is left as it was.
     */
    private fun updateMenuItems() {
        if (toolbar!!.menu.findItem(R.id.menu_item_delete) != null) {
            val item: MenuItem
            val shouldShow: Boolean
            if (hasActiveGroupSelected()) {
                toolbar!!.menu.findItem(R.id.menu_item_delete).isVisible = false
                item = toolbar!!.menu.findItem(R.id.exit_group_item)
                shouldShow = areAllSelectedActiveGroups()
            } else {
                item = toolbar!!.menu.findItem(R.id.menu_item_delete)
                shouldShow = true
            }
            item.isVisible = shouldShow
        }
    }

    /**
     * The icon shows the action a tap will take: muted chats get the volume-up icon and unmuted
     * chats the volume-off icon.
     */
    private fun setMuteIcon(item: MenuItem?, muted: Boolean) {
        item?.setIcon(if (muted) R.drawable.ic_volume_up else R.drawable.ic_volume_off)
    }

    /**
     * In camera mode the text-status button appears 70 dp above the new-chat button's top.
     * Otherwise it hides and takes the new-chat button's layout params, and the hide listener in
     * onCreate then slides it back to that button's y.
     */
    private fun animateFabVisibility(cameraMode: Boolean) {
        if (cameraMode) {
            textStatusFab!!.show()
            textStatusFab!!.animate()
                .y((newChatFab!!.top - DimensionUtils.dpToPx(70f, this)).toFloat())
                .start()
        } else {
            textStatusFab!!.hide()
            textStatusFab!!.layoutParams = newChatFab!!.layoutParams
        }
    }

    /**
     * A missing mute item, as in the main menu, is skipped without error.
     */
    private fun setMuteItemVisible(visible: Boolean) {
        if (toolbar!!.menu != null) {
            val item = toolbar!!.menu.findItem(R.id.menu_item_mute)
            item?.isVisible = visible
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu, so every new SearchView gets fresh listeners.
     * Closing the view and collapsing the item both end search mode.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val searchItem = menu.findItem(R.id.search_item)
        searchView = searchItem.actionView as SearchView
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean {
                // The page is looked up on every keystroke, so typing filters whichever page is
                // current; a page that is not an AdFragment ignores the text.
                val fragment = pagerAdapter?.getItem(currentPage) as? AdFragment
                fragment?.filter(newText)
                return false
            }
        })
        searchView!!.setOnCloseListener {
            exitSearchMode()
            true
        }
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                exitSearchMode()
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Always returns the base result, so super still sees each item, including the search item's
     * expansion.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.settings_item -> openSettings()
            R.id.search_item -> onSearchClicked()
            R.id.new_group_item -> openNewGroup()
            R.id.menu_item_delete -> confirmDeleteConversations()
            R.id.menu_item_mute -> toggleMuteSelected()
            R.id.exit_group_item -> confirmExitGroup()
            R.id.invite_item -> startActivity(CallActionType.createInviteIntent(this))
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The animator is told the target icon, and onRotationEnd sets it once the rotation finishes.
     */
    private fun rotateNewChatButton(iconResId: Int) {
        newChatFab!!.startAnimation(rotateAnimator.prepareAnimation(iconResId))
    }

    /**
     * Indices past 2 get no title.
     */
    private fun setupTabTitles(tabCount: Int) {
        for (i in 0 until tabCount) {
            when (i) {
                0 -> tabLayout!!.getTabAt(i)!!.setText(R.string.chats)
                1 -> tabLayout!!.getTabAt(i)!!.setText(R.string.calls)
                2 -> tabLayout!!.getTabAt(i)!!.setText(R.string.status)
            }
        }
    }

    fun isInActionMode(): Boolean = actionModeActive

    /**
     * Called when chats are selected: the action menu is inflated only on the first call, and
     * later calls keep it. The mute icon follows the first selected chat, so the selection must be
     * non-empty.
     */
    fun updateActionModeItems() {
        if (searchOpen) exitSearchMode()
        if (!actionModeActive) {
            toolbar!!.menu.clear()
            toolbar!!.inflateMenu(R.menu.menu_action_chat_list)
        }
        val selected = findSelectedChats()
        if (selected != null) {
            val menuItem = toolbar!!.menu.findItem(R.id.menu_item_mute)
            setMuteIcon(menuItem, selected[0].isMuted)
        }
        updateMenuItems()
        actionModeActive = true
        selectedChatText!!.visibility = View.VISIBLE
    }

    /**
     * The answer arrives in onRequestPermissionsResult.
     */
    fun requestContactsPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), readContactsRequestCode)
    }

    /**
     * OK asks for the permission again, and the negative button finishes the activity.
     */
    fun showPermissionDeniedDialog() {
        val positive = DialogClickHandler.create { _, _ -> requestContactsPermission() }
        val negative = DialogClickHandler.create { _, _ -> finish() }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.missing_permissions)
            .setMessage(R.string.you_have_to_grant_permissions)
            .setPositiveButton(R.string.ok, positive)
            .setNegativeButton(R.string.no_close_the_app, negative)
            .create()
        positive.attach(dialog)
        negative.attach(dialog)
        dialog.show()
    }

    /**
     * The camera icon is set only for the status page, so only that page shows the text-status
     * button.
     */
    override fun onRotationEnd(iconResId: Int) {
        newChatFab!!.setImageResource(iconResId)
        animateFabVisibility(iconResId == R.drawable.ic_photo_camera)
    }

    /**
     * A single denied permission shows the denial dialog; only a full grant starts background
     * work.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PermissionUtils.allGranted(grantResults)) {
            startBackgroundServices()
        } else {
            showPermissionDeniedDialog()
        }
    }

    /**
     * Back first leaves action mode, then search, and only then uses the default handling.
     */
    override fun onBackPressed() {
        if (actionModeActive) {
            exitActionMode()
        } else if (searchOpen) {
            exitSearchMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onAddStatusRequested() = openStatusCamera()

    /**
     * Order matters here: the layout must be set before bindViews, and restored fragments must be
     * removed before the pager adds new ones.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Drop fragments restored by the system; the pager adds fresh ones
        savedInstanceState?.let {
            val fragmentManager = supportFragmentManager
            if (fragmentManager.backStackEntryCount > 0) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            val fragments = fragmentManager.fragments
            if (fragments != null) {
                for (fragment in fragments) {
                    if (fragment != null) {
                        fragmentManager.beginTransaction().remove(fragment).commit()
                    }
                }
            }
        }

        bindViews()

        // Opens on the page given in the "viewpager_position" extra.
        if (intent.hasExtra("viewpager_position")) {
            Log.e("postion", intent.getIntExtra("viewpager_position", 0).toString())
            viewPager!!.currentItem = intent.getIntExtra("viewpager_position", 0)
        }

        viewModel = ViewModelProviders.of(this, MainViewModelFactory()).get(MainViewModel::class.java)
        setSupportActionBar(toolbar)
        rotateAnimator = RotateAnimator(this)
        listenerRegistry = ListenerRegistry()
        // Runs on every creation of the activity, including after a configuration change.
        startBackgroundServices()

        users = DataRepository.getInstance().getUsers()

        // The button's action follows currentPage, so it matches the page last reported by
        // onPageSelected.
        newChatFab!!.setOnClickListener {
            // The Status page opens the status camera for a result.
            val intent = when (currentPage) {
                0 -> Intent(this, NewChatActivity::class.java)
                1 -> Intent(this, NewCallActivity::class.java)
                else -> return@setOnClickListener openStatusCamera()
            }
            // SINGLE_TOP reuses the target activity if it is already on top of the task.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
        // The text-status result returns under code 9145 to onActivityResult.
        textStatusFab!!.setOnClickListener {
            startActivityForResult(Intent(this, TextStatusActivity::class.java), 9145)
        }

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Set after exitSearchMode, so the reset goes to the fragment of the page the
                // search filtered.
                if (searchOpen) exitSearchMode()
                currentPage = position
                // Switching pages ends any chat selection and restores the main menu.
                if (actionModeActive) exitActionMode()
                // Page 0 gets the chat icon, page 1 the phone icon and the Status page the camera.
                val iconResId = if (position == 0) {
                    R.drawable.ic_chat
                } else if (position == 1) {
                    R.drawable.ic_phone
                } else R.drawable.ic_photo_camera
                rotateNewChatButton(iconResId)
            }
        })

        // When a hide finishes, the button slides back to the new-chat button's y, so the next
        // show starts from behind it.
        textStatusFab!!.addOnHideAnimationListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                textStatusFab!!.animate().y(newChatFab!!.y).start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        // The flag is set only in VersionCheckListener after the write succeeds, so a failed write
        // is tried again on the next creation.
        if (!DefaultAvatars.isVersionSynced()) {
            UserRefs.users
                .child(FirebaseHelper.getCurrentUid()!!)
                .child("ver")
                .setValue(VersionUtils.getVersion(this))
                .addOnSuccessListener(VersionCheckListener)
        }

        // The flag is set right after the local save, so the entry is written only once.
        if (!DefaultAvatars.isUserSaved()) {
            DataRepository.getInstance().save(UserEntry(FirebaseHelper.getCurrentUid(), FirebaseHelper.getCurrentIdToken()))
            DefaultAvatars.setUserSaved(true)
        }

        // The observer is bound to this activity's lifecycle, so it stops when the activity is
        // destroyed.
        viewModel.events().observe(this, Observer {
            // The Status page (index 2) redraws its list and headers once the statuses are stored.
            val fragment = pagerAdapter?.getItem(2) as? StatusFragment
            fragment?.refreshSafely()
        })

        checkForUpdate()
    }

    override fun shouldHandleBack(): Boolean = true

    /**
     * Removing listeners here means none are left active while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        listenerRegistry!!.removeAllListeners()
    }

    override fun onActionModeRequested(callback: ActionMode.Callback) {
        startActionMode(callback)
    }

    /**
     * Clears the adapter's selection, hides the counter and restores the main menu.
     * invalidateOptionsMenu then rebuilds it through onCreateOptionsMenu.
     */
    fun exitActionMode() {
        if (chatAdapter != null) {
            chatAdapter!!.clearSelection()
        }
        actionModeActive = false
        selectedChatText!!.visibility = View.GONE
        toolbar!!.menu.clear()
        toolbar!!.inflateMenu(R.menu.menu_main)
        invalidateOptionsMenu()
    }

    /**
     * With more than one chat, the mute item is hidden if any of them is muted; otherwise it shows
     * with the mute icon. With exactly one chat, the icon follows that chat. With zero, only the
     * counter and the delete and exit items are updated.
     */
    fun updateSelectedCount(count: Int) {
        selectedChatText!!.text = "" + count
        if (count > 1) {
            if (anyChatMuted()) {
                setMuteItemVisible(false)
            } else {
                setMuteItemVisible(true)
                val menuItem = toolbar!!.menu.findItem(R.id.menu_item_mute)
                setMuteIcon(menuItem, false)
            }
        } else if (count == 1) {
            val adapter = chatAdapter
            if (adapter != null) {
                val selectedChat = adapter.selectedChats[0]
                val muted = selectedChat.isMuted
                setMuteItemVisible(true)
                val menuItem = toolbar!!.menu.findItem(R.id.menu_item_mute)
                setMuteIcon(menuItem, muted)
            }
        }
        updateMenuItems()
    }

    fun onUserPhotoClick(user: User) {
        val intent = Intent(this, ProfilePhotoDialog::class.java)
        intent.putExtra("uid", user.uid)
        startActivity(intent)
    }

    /**
     * Nothing is sent if the user snapshot is null.
     */
    override fun onStatusFragmentVisible() {
        users?.let { viewModel.setUsers(it) }
    }

    /**
     * Only the current page's fragment is reset, so currentPage must still point at the searched
     * page; onPageSelected calls this before updating it.
     */
    fun exitSearchMode() {
        searchOpen = false
        val fragment = pagerAdapter?.getItem(currentPage) as? AdFragment
        fragment?.reset()
    }

    /**
     * Carries one selected chat into its leave request, so each request finishes only its own
     * chat.
     */
    private class ExitGroupCallback(private val chat: ChatEntry) : ContactSyncer.GroupsCallback {
        /**
         * The chat is exited locally and the group event recorded once the server has removed
         * the user; after a failure the chat stays as it was.
         */
        override fun onComplete(success: Boolean) {
            if (!success) return
            DataRepository.getInstance().exitGroup(chat.chatId)
            GroupEvent(DefaultAvatars.getUsername(), 4, null)
                .createGroupEvent(chat.user, null)
        }
    }

    /**
     * A single shared listener that records the version write as done once it succeeds.
     */
    private object VersionCheckListener : OnSuccessListener<Void> {
        override fun onSuccess(v: Void?) {
            DefaultAvatars.setVersionSynced(true)
        }
    }
}
