/*
 * Runs the main screen between the connection layer and the button grid. Work arrives as local
 * broadcasts, which broadcastReceiver sorts by action. The branches rebuild pages through
 * updatePage, update single controls, save images, change backgrounds, report upgrades and show
 * connection error dialogs. Outgoing requests take the other path, as strings added to the
 * messageQueue of ConnectionManager.connection; requestPageRefresh builds the PAGE request this
 * way. Much of the state lives in static fields of ConnectionManager, PageUpdater,
 * InAppBillingUtils, BillingManager and RatingState, which outlive any one instance. The lifecycle
 * order matters: onCreate registers the receiver, onResume restarts the screen saver timer,
 * onPause snapshots the page, and onDestroy unregisters the receiver.
 */
package rils.apps.touchportal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing.BillingManager;
import app.billing.InAppBillingUtils;


import app.connection.ConnectionState;
import app.connection.ConnectionThread;
import app.connection.ImageDownloadData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.connection.ConnectionManager;

import app.touch.SliderView;
import app.touch.TouchButton;

import app.net.connection.ConnectionHelper;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.security.ProviderInstaller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import app.background.BackgroundStyler;
import app.background.ButtonGrid;
import app.background.Logger;
import app.background.PageUpdater;
import page.SliderValues;

import app.nortalio.ConnectionProfile;
import app.nortalio.ConnectionProfileStore;

import app.messages.OutgoingMessage;

import java.util.Objects;
import kotlin.text.StringsKt;

import screensaver.FeedbackTimer;

import app.snapshot.ButtonStateCache;
import app.snapshot.PageSnapShot;

import app.background.BackgroundDrawableRunnable;

import app.ui.ActionRunnable;
import app.ui.AlertOrDialogRunnable;
import app.ui.ErrorDialogRunnable;
import app.ui.MainActivityInitRunnable;
import app.ui.SettingsMenuListener;
import app.ui.RedrawControlRunnable;
import app.ui.ActivityCleanupRunnable;
import app.ui.ActivityThreadRunnable;
import app.ui.AudioPlayer;
import app.ui.CancelClickListener;
import app.ui.CancelDialogListener;
import app.ui.ConnectRunnable;
import app.ui.ConnectionSettingsKt;
import app.ui.ContextActionRunnable;
import app.ui.DaysUsedClickListener;
import app.ui.GridConfig;
import app.ui.ListPreferenceListener;
import app.ui.MainActivityRefreshRunnable;
import app.ui.MainActivityTaskRunnable;
import app.ui.NetworkCancelListener;
import app.ui.ProfileMenuItemClickListener;
import app.ui.RatingState;
import app.ui.RatingSubmitListener;
import app.ui.RatingVisibilityListener;
import app.ui.SystemUiVisibilityListener;
import app.ui.TapTracker;
import app.settings.actions.TaskRunnable;
import app.ui.ToolUtil;
import app.ui.UiActionRunnable;

/**
 * Main screen: shows the button grid for the current page, keeps the connection and the screen
 * saver timer going, and handles the local broadcasts registered in onCreate. It passes itself to
 * ProviderInstaller.installIfNeededAsync as its listener, so onProviderInstalled and
 * onProviderInstallFailed below receive the outcome.
 */
public final class MainActivity extends AppCompatActivity implements ProviderInstaller.ProviderInstallListener {
    /**
     * What the two-finger double tap (TapTracker, dispatchTouchEvent) calls.
     */
    public interface DoubleTapHandler extends TapTracker.TapListener {
    }

    /**
     * Set by the first UPGRADE_INFO_CHANGE broadcast this instance receives. That first broadcast
     * shows progress and either connects or asks for the page. Every later one sends a
     * supplyUpgradeInfo message instead. Nothing in this class sets it back to false.
     */
    public boolean upgradeRefreshStarted;
    /**
     * The dialog shown for the last connection error, or null. A "connected" state dismisses it
     * and clears it. While it is showing, any error code above 0 ends the broadcast right after
     * the progress dialog closes, so no page message and no new dialog appear.
     */
    public AlertDialog connectionDialog;
    /**
     * Set when onActivityResult sees request code 1. onPostResume then calls ProviderInstaller.installIfNeededAsync once more
     * and clears the flag.
     */
    public boolean pendingRefresh;
    /**
     * Set in onStart and cleared in onStop; removeSystemUiVisibilityChangeListener detaches from
     * the view only while this is non-null.
     */
    public SystemUiVisibilityListener systemUiVisibilityListener;
    /**
     * Layout that holds the page's controls, found by id in onCreate. updatePage, onPause and the
     * layout listener skip their work while it is null.
     */
    public RelativeLayout buttonContainer;
    /**
     * The dialog from the latest showProgressDialog call. Dismissing it does not clear this field,
     * so dismissProgressDialog tests isShowing as well as null.
     */
    public ProgressDialog progressDialog;
    public Toolbar toolbar;
    /**
     * The actions built in onCreate, kept with the receiver they are registered for.
     */
    public IntentFilter broadcastFilter;
    /**
     * Decor view system UI flags, read in onCreate before applyFullScreen first runs.
     * applyFullScreen puts them back whenever it sets FLAG_FULLSCREEN.
     */
    public int systemUiFlags;
    /**
     * Always this instance; the double-tap handler reaches the activity through it.
     */
    public final MainActivity self = this;
    /**
     * Set to false by refreshPage when a first install has no IP address yet.
     */
    public final AtomicBoolean refreshPending = new AtomicBoolean(false);
    /**
     * refreshPage sets both this and connectionAttempting to false each time it runs while
     * connected.
     */
    public final AtomicBoolean pageRefreshing = new AtomicBoolean(false);
    public final AtomicBoolean connectionAttempting = new AtomicBoolean(false);
    /**
     * Supplies pageName and pageData for every PAGE request; updatePage fills it from the page
     * shown. ClearAllPageInfo blanks its title.
     */
    public final GridConfig currentPageInfo;

    /**
     * The tap detector widget
     */
    public final TapTracker doubleTapDetector;
    /**
     * Built in the constructor, registered for broadcastFilter in onCreate and unregistered in
     * onDestroy, always as the same object.
     */
    public final BroadcastReceiver broadcastReceiver;

    /**
     * Saves an altered image from JSON with the keys COMMUNICATION_RESULT_IMAGE,
     * COMMUNICATION_RESULT_IMAGE_NAME, x and y, then redraws the background or the one cell the
     * image belongs to. Missing keys become empty strings and -1. Unlike handleNewIcon, a global
     * image is applied without checking BillingManager.fullVersionOwned. A failed save is logged
     * as an error here, and so are JSON errors.
     */
    public static final void handleAlteredIcon(
            final @NonNull MainActivity self,
            final @NonNull String imageFile
    ) {
        try {
            // The whole string is parsed first. Malformed input therefore throws JSONException
            // here, caught below, before anything is saved.
            final @NonNull JSONObject data = new JSONObject(imageFile);
            // Get Image from JSON
            final String imageBase64 = data.optString(
                    "COMMUNICATION_RESULT_IMAGE",
                    ""
            );
            final String imageName = data.optString(
                    "COMMUNICATION_RESULT_IMAGE_NAME",
                    ""
            );
            // -1 stands for a missing coordinate. The cell redraw below needs both values to be 0
            // or more, so a missing x or y means no cell is redrawn.
            final int positionX = data.optInt(
                    "x",
                    -1
            );
            final int positionY = data.optInt(
                    "y",
                    -1
            );
            boolean isGlobalImage;
            // Both strings must give false from StringsKt.isBlank. Otherwise nothing is saved and only an
            // error is logged.
            if ((!StringsKt.isBlank(imageBase64)) && (!StringsKt.isBlank(imageName))) {
                // An image counts as global when StringsKt.contains(imageName, "BG_", false) holds or both coordinates
                // are -99. The receiver uses the same -99,-99 pair when it requests a background
                // download.
                isGlobalImage = StringsKt.contains(imageName, "BG_", false) || ((positionX == -99) && (positionY == -99));
                // saveImage reports success as a boolean, and only a true result leads to a
                // redraw.
                final boolean savedIcon = InAppBillingUtils.saveImage(
                        self,
                        imageBase64,
                        imageName,
                        isGlobalImage
                );
                if (savedIcon) {
                    // Example: an image named BG_sky sent for cell 3,4 is global because of its
                    // name. The background is replaced, and cell 3,4 is not redrawn.
                    if (isGlobalImage) {
                        PageUpdater.renderer.applyImage(
                                self,
                                imageName
                        );
                    } else if ((positionX > -1) && (positionY > -1)) {
                        // runOnUiThread runs the redraw at once when the caller is already on the
                        // UI thread, and posts it to that thread otherwise.
                        self.runOnUiThread(new RedrawControlRunnable(positionX, positionY));
                    }
                } else {
                    Logger.logError(
                            "Icons",
                            "Saved FAILED for Altered Icon: " + imageName + " at " + positionX + ", " + positionY
                    );
                }
                Logger.log(
                        "Icons",
                        "Saved Altered Icon: " + imageName + " at " + positionX + ", " + positionY
                );
            } else {
                Logger.logError(
                        "Icons",
                        "Saved icon: (" + imageName + ")" + " at " + positionX + ", " + positionY + " but data is not present."
                );
            }
        } catch (JSONException e1) {
            // A malformed string ends here with nothing saved or redrawn.
            Logger.logError(
                    "Icons",
                    "Saved Altered icon failed due to bad structure: " + e1.getMessage()
            );
        } catch (OutOfMemoryError e1) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. The user
            // is told through AlertOrDialogRunnable on the UI thread.
            Logger.logError(
                    "Icons",
                    "Saved Altered icon failed because file is too large. (OOM)"
            );
            self.runOnUiThread(new AlertOrDialogRunnable(0, self));
        }
    }

    /**
     * Saves an uploaded image and redraws what it belongs to. The steps match handleAlteredIcon,
     * with different keys: imageData, imageName, gridPositionX and gridPositionY. Here a global
     * image reaches the background only with the full version, and a failed save writes no extra
     * log line. JSON and memory errors go to Logger.log rather than logError, and the
     * out-of-memory case posts ErrorDialogRunnable(self, 0).
     */
    public static final void handleNewIcon(
            final @NonNull MainActivity self,
            final @NonNull String imageFile
    ) {
        try {
            final @NonNull JSONObject data = new JSONObject(imageFile);
            // Get Image from JSON
            final String imageBase64 = data.optString(
                    "imageData",
                    ""
            );
            // A missing position becomes -1, which the cell redraw below rejects.
            final int positionX = data.optInt(
                    "gridPositionX",
                    -1
            );
            final int positionY = data.optInt(
                    "gridPositionY",
                    -1
            );
            final String imageName = data.optString(
                    "imageName",
                    ""
            );
            boolean isGlobalImage;

            // isBlank is also true for whitespace, so an image name made only of spaces is refused
            // like an empty one.
            if ((!StringsKt.isBlank(imageBase64)) && (!StringsKt.isBlank(imageName))) {
                isGlobalImage = StringsKt.contains(imageName, "BG_", false) || ((positionX == -99) && (positionY == -99));
                final boolean savedIcon = InAppBillingUtils.saveImage(
                        self,
                        imageBase64,
                        imageName,
                        isGlobalImage
                );
                if (savedIcon) {
                    // Without the full version a global image falls to the cell branch. For the
                    // -99,-99 pair that branch does nothing, since both coordinates must be 0 or
                    // more. A name matched by StringsKt.contains at real coordinates refreshes that cell.
                    if (isGlobalImage && BillingManager.fullVersionOwned) {
                        PageUpdater.renderer.applyImage(
                                self,
                                imageName
                        );
                    } else if ((positionX > -1) && (positionY > -1)) {
                        self.runOnUiThread(new RedrawControlRunnable(positionX, positionY));
                    }
                }
                Logger.log(
                        "Icons",
                        "Saved icon: " + imageName + " at " + positionX + ", " + positionY
                );
            } else {
                Logger.logError(
                        "Icons",
                        "Saved icon: (" + imageName + ")" + " at " + positionX + ", " + positionY + " but data is not present."
                );
            }
        } catch (JSONException e1) {
            // Bad JSON is only logged; nothing is saved.
            Logger.log(
                    "Icons",
                    "Saved icon failed due to bad structure: " + e1.getMessage()
            );
        } catch (OutOfMemoryError e1) {
            Logger.log(
                    "Icons",
                    "Saved icon failed because file is too large. (OOM)"
            );
            // The error dialog is UI work, so it goes through runOnUiThread.
            self.runOnUiThread(new ErrorDialogRunnable(self, 0));
        }
    }

    /**
     * Rebuilds the grid from a page message and records which page is shown. The data goes
     * unchanged to PageUpdater.updatePage. PageUpdater.pageTitle and pageData are then copied into
     * currentPageInfo, and the title bar is set. With buttonContainer null nothing happens, and
     * any progress dialog stays open.
     */
    public static final void updatePage(
            final @NonNull MainActivity self,
            final @NonNull String data
    ) {
        // Only the length is logged, not the page content.
        Logger.log(
                "Updating Page",
                "Received: " + data.length()
        );
        final @Nullable RelativeLayout container = self.buttonContainer;
        if (container != null) {
            PageUpdater.updatePage(
                    self,
                    data,
                    container,
                    true
            );
            final String pageTitle = PageUpdater.pageTitle;
            // The page on screen is the one that every later PAGE request names.
            self.currentPageInfo.title = pageTitle;
            self.currentPageInfo.pageData = PageUpdater.pageData;
            // When StringsKt.contains(pageTitle, "(main)", false) holds, the fixed main title is shown. Any other
            // title gets a leading space, so "Lights" becomes " Lights".
            self.setTitle(
                    StringsKt.contains(pageTitle, "(main)", false)
                            ? "Touch Portal - (Main)"
                            : " ".concat(pageTitle)
            );
            // The arrival of a page is what closes the progress dialog opened by refreshPage or by
            // the first upgrade broadcast.
            self.dismissProgressDialog();
        }
    }

    /**
     * Reads Settings_First_Install with a default of true, so a fresh install with no stored value
     * counts as a first install. refreshPage writes false once it finds an IP address during first
     * install.
     */
    public final boolean isFirstInstall() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "Settings_First_Install",
                true
        );
    }

    /**
     * Starts a refresh. When connected, it checks the setup and then queues a PAGE request through
     * requestPageRefresh. When not connected, it opens a connection on a background thread unless
     * one is already under way. keepCurrentPage matters only on the connected path: true sends
     * pageReset 0 and false sends pageReset 1.
     */
    public final void refreshPage(final boolean keepCurrentPage) {
        final ConnectionState connectionState = ConnectionManager.connectionState;
        // Stays true until the setup checks pass, and only then is a request sent.
        boolean setupMissing = true;
        if (connectionState == ConnectionState.STATE_CONNECTED) {
            Logger.log("Communication", "Refreshing page...");

            // Set up
            showProgressDialog();
            pageRefreshing.set(false);
            connectionAttempting.set(false);

            // Check if we cannot operate without ip setup...
            boolean noIpSetup;
            // After first install has ended, a blank IP address means no server is set, so the
            // user is asked whether to open the settings. During first install a missing address
            // is handled below without a dialog.
            if (StringsKt.isBlank(ConnectionSettingsKt.getIpAddress(this)) && !isFirstInstall()) {
                dismissProgressDialog();

                // Ask to set up server ip
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_cannot_connect_no_ip_title));
                builder.setMessage(getString(R.string.Msg_cannot_connect_no_ip_body));
                builder.setNegativeButton(getString(R.string.no), new CancelClickListener());
                builder.setPositiveButton(getString(R.string.yes), new SettingsMenuListener(this));
                builder.create().show();
                noIpSetup = true;
            } else {
                noIpSetup = false;
            }
            String message;
            if (noIpSetup) {
                message = "Refreshing page: No IP setup, refreshing canceled";
            } else {
                // Check if this is first time setup
                if (isFirstInstall()) {
                    // During first install, an empty address ends the refresh and keeps the
                    // first-install flag, so the same check runs again on the next refresh.
                    if (ConnectionSettingsKt.getIpAddress(this).length() == 0) {
                        dismissProgressDialog();
                        refreshPending.set(false);
                    } else {
                        // The first refresh that finds an address ends first install for good.
                        // From then on a blank address gets the dialog above.
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putBoolean("Settings_First_Install", false)
                                .apply();
                        setupMissing = false;
                    }
                } else {
                    setupMissing = false;
                }
                if (!setupMissing) {
                    Logger.log("Communication", "Refreshing page: general refresh");
                    // Returning here means the cancel message below is logged only on the paths
                    // where setup blocks the refresh. requestPageRefresh checks the connection
                    // again before it queues anything.
                    requestPageRefresh(keepCurrentPage);
                    return;
                }
                message = "Refreshing page: No initial setup found, refreshing canceled";
            }
            Logger.log("Communication", message);
        }
        else {
          // attemptUnderWay means a connection is already under way. That is read from
          // connection.connecting, or, when no ConnectionThread exists, from an authenticating
          // state. A null isConnecting counts as not under way, so a new attempt starts.
          boolean attemptUnderWay = false;
          final @Nullable ConnectionThread connection = ConnectionManager.connection;
          if (connection != null) {
            final @Nullable AtomicBoolean isConnecting = connection.connecting;
            if (isConnecting != null) {
              attemptUnderWay = isConnecting.get();
            }
          } else {
            attemptUnderWay = connectionState == ConnectionState.STATE_AUTHENTICATING;
          }

          if(!attemptUnderWay) {
            Logger.log("Communication", "Connect...");
            // The progress dialog shown here stays up until a connection state broadcast or a page
            // closes it.
            showProgressDialog();
            // ActionRunnable(0, this) runs on its own thread, so connecting does not block the UI
            // thread.
            new Thread(new ActionRunnable(0, this)).start();
          }
        }
    }

    /**
     * Queues a PAGE request that names the page in currentPageInfo. Nothing is queued unless the
     * state is STATE_CONNECTED and a ConnectionThread exists, and the caller gets no sign of which
     * happened. keepCurrentPage true sends pageReset 0 and false sends 1. For example,
     * requestPageRefresh(true) puts pageId getCurrentPage and pageReset 0 in the payload.
     */
    public final void requestPageRefresh(final boolean keepCurrentPage) {
        Logger.log("Communication", "Refreshing page...");
        final @NonNull GridConfig pageInfo = currentPageInfo;

        if (ConnectionManager.connectionState == ConnectionState.STATE_CONNECTED) {
            final @Nullable ConnectionThread connection = ConnectionManager.connection;
            if (connection != null) {
                // The app id code and full-version ownership are read at send time, so a purchase
                // made since the last request shows up in the next one.
                final @NonNull OutgoingMessage request = new OutgoingMessage(
                        "PAGE",
                        ConnectionHelper.getAppIdCode(this),
                        BillingManager.fullVersionOwned
                );
                // After ClearAllPageInfo the title is empty, so the request carries an empty page
                // name.
                request.pageName = pageInfo.title;
                request.pageData = pageInfo.pageData;

                final @NonNull JSONObject payload = new JSONObject();

                try {
                    payload.put(
                            "pageId",
                            "getCurrentPage"
                    );
                    if (keepCurrentPage) {
                        payload.put("pageReset", 0);
                    } else {
                        payload.put("pageReset", 1);
                    }
                } catch (final JSONException exception) {
                    // put only throws for a null key or a non-finite number, and neither is
                    // possible here, so the payload is attached either way.
                    exception.printStackTrace();
                }

                request.payload = payload;
                // Nothing is sent from here; the built string waits in the ConnectionThread's
                // messageQueue.
                connection.messageQueue.add(request.build());
            }
        }
    }

    /**
     * Chooses between two window states. enable is true only on KitKat or later, with
     * Settings_beta_full_screen on and the full version owned; in that case FLAG_FULLSCREEN is
     * cleared. In every other case FLAG_FULLSCREEN is set, and the decor view gets back the system
     * UI flags read in onCreate.
     */
    public final void applyFullScreen() {
        boolean enable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Settings_beta_full_screen", false)) {
            // Without the full version, the preference has no effect.
            enable = BillingManager.fullVersionOwned;
        }
        if (!enable) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
        } else {
            // A value of 0 under the FLAG_FULLSCREEN mask clears only that flag and leaves the
            // other window flags as they are.
            getWindow().setFlags(
                    0x0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
    }

    /**
     * Maps Settings_rotation_setting to a requested orientation. It runs in onCreate and again on
     * every onResume, so a setting changed on another screen takes effect when this screen comes
     * back.
     */
    public final void applyRotation() {
        final @NonNull SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final @Nullable String rotationSetting = settings.getString(
                "Settings_rotation_setting",
                ""
        );
        final int orientation;
        // Matching is exact. An empty value, a null value or a differently spelled one such as
        // "landscape" falls back to full sensor rotation.
        if (rotationSetting != null) {
            switch (rotationSetting) {
                case "Landscape Reversed":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case "Landscape":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case "Portrait Reverse":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case "Landscape Both":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case "Portrait":
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;
            }
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
        }
        setRequestedOrientation(orientation);
    }

    @Override
    public final boolean dispatchTouchEvent(final @NonNull MotionEvent ev) {
        // Detects two consecutive two-finger taps within the tracker's timeout
        final @NonNull TapTracker detector = doubleTapDetector;
        final int actionMasked = ev.getActionMasked();
        final int timeout = detector.doubleTapTimeout;
        boolean handled = false;
        // Trace of a double tap: the first DOWN opens the window and stores its down time. Lifting
        // one of two fingers gives a POINTER_UP at count 2, so tapCount becomes 1, and the last UP
        // sets pending. The second DOWN falls inside the window, so nothing is reset. Its
        // POINTER_UP makes tapCount 2, and its UP finds pending set, tapCount 2 and less than
        // timeout since the first DOWN, so onDoubleTap fires. Both taps must therefore fit within
        // one timeout of the first touch.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                // Each ACTION_POINTER_UP leaving from exactly two pointers counts once. A lift at
                // any other pointer count, three fingers for example, closes the window by zeroing
                // lastTapTime.
                if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                    if (ev.getPointerCount() == 2) {
                        detector.tapCount++;
                    } else {
                        detector.lastTapTime = 0L;
                    }
                }
            } else if (!detector.pending) {
                // The first tap's final ACTION_UP only marks pending.
                detector.pending = true;
            } else if (detector.tapCount == 2 && ev.getEventTime() - detector.lastTapTime < timeout) {
                detector.listener.onDoubleTap();
                // Zeroing lastTapTime makes the next DOWN open a fresh window, so a third tap cannot
                // fire again.
                detector.lastTapTime = 0L;
                handled = true;
            }
        } else if (detector.lastTapTime == 0L || ev.getEventTime() - detector.lastTapTime > timeout) {
            // A DOWN opens a new window only when none is open or the open one is older than
            // timeout. A second tap inside the window keeps lastTapTime and the counts, so the lifts
            // of both taps add up.
            detector.lastTapTime = ev.getDownTime();
            detector.pending = false;
            detector.tapCount = 0;
        }
        // Returning true without calling super means no view receives the ACTION_UP that completed
        // the double tap. Every other event is passed on.
        if (handled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Failure callback for ProviderInstaller.installIfNeededAsync. Statuses 1, 2, 3 and 9 get a dialog from GoogleApiAvailability.showErrorDialogFragment with
     * NetworkCancelListener; any other status is only logged. Separately, onActivityResult handles
     * request code 1 by setting pendingRefresh, and onPostResume then calls ProviderInstaller.installIfNeededAsync again.
     */
    @Override
    public final void onProviderInstallFailed(final int status, final @Nullable Intent recoveryIntent) {
      Logger.logError("System", "Network Providers update failed.");
      final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
      if (status == 1
          || status == 2
          || status == 3
          || status == 9) {
        Logger.logError(
            "System",
            "Network Providers error resolvable.");
        availability.showErrorDialogFragment(
            this,
            status,
            1,
            new NetworkCancelListener(this));
      } else {
        Logger.logError(
            "System", "Network Providers cannot be installed.");
      }
    }

    /**
     * Handles results for three request codes: 1 from the provider resolution dialog, 1043 from
     * the onboarding started in onCreate, and 1674, which the code logs as a return from the
     * screen saver. Other codes are ignored. Any throwable, including the InterruptedException
     * that Thread.sleep declares, leaves through rethrow unwrapped.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Logger.log("Communication", "Activity Result: " + resultCode);
            switch (requestCode) {
                case 1:
                    pendingRefresh = true;
                    break;
                case 1043:
                    if (resultCode == RESULT_OK) {
                        Logger.log("Communication", "Calling Refresh Page after start wizard");
                        // Waits one second on the thread that delivers the result, which is the UI
                        // thread for an activity. refreshPage(false) then asks for a page reset.
                        Thread.sleep(1000L);
                        refreshPage(false);
                    } else {
                        // A failed or cancelled onboarding only shows a toast; no refresh is
                        // started.
                        Toast.makeText(
                                this,
                                R.string.GetStarted_finish_failed,
                                Toast.LENGTH_LONG
                        )
                             .show();
                    }
                    break;
                case 1674:
                    // Restart the screen saver timer
                    final @Nullable CountDownTimer previousTimer = InAppBillingUtils.screenSaverTimer;
                    if (previousTimer != null) {
                        previousTimer.cancel();
                    }
                    // A new FeedbackTimer is created and started only when
                    // Objects.equals(screenSaverType, "None") is false. Otherwise the old timer stays
                    // cancelled.
                    if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
                        InAppBillingUtils.screenSaverTimer = new FeedbackTimer(InAppBillingUtils.timeoutMillis);
                        if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
                            final @Nullable CountDownTimer timer = InAppBillingUtils.screenSaverTimer;
                            if (timer != null) {
                                timer.start();
                            }
                        }
                    }
                    Logger.log("Communication", "Calling Refresh Page after returning from the screensaver");
                    // Coming back from the screen saver keeps the current page, so the request
                    // carries pageReset 0.
                    refreshPage(true);
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            // rethrow throws the original throwable itself, unwrapped, so this throw statement is
            // never reached.
            throw rethrow(throwable);
        }
    }

    /**
     * Sets up the screen in a fixed order: launch URI, layout and window flags, background init,
     * sound, usage days, screen saver settings, address and port, billing, rotation, the broadcast
     * receiver, onboarding, toolbar, a one-time layout listener and the screen saver timer.
     * findViewById needs the layout, so setContentView comes before every view lookup. The address
     * and port are read only once first install has ended.
     */
    @Override
    public final void onCreate(final @Nullable Bundle savedState) {
        super.onCreate(savedState);
        Logger.log("Startup", "Creating main activity");
        // Below Lollipop, ProviderInstaller.installIfNeededAsync runs here with this activity as its callback, so the result
        // arrives in onProviderInstalled or onProviderInstallFailed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          ProviderInstaller.installIfNeededAsync(
              this,
              this
          );
        }
        final @Nullable Intent intent = getIntent();
        if (intent != null) {
          final @Nullable Uri data = intent.getData();
          if (data != null) {
            // The URI is stored as text in the static ConnectionManager.launchPath, where it
            // outlives this instance.
            ConnectionManager.launchPath = data.toString();
            Logger.log("Startup", "PATH: " + data);
          }
        }

        setContentView(R.layout.main_button_container_with_toolbar);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        final int identifier = getResources().getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
        );
        if (identifier > 0) {
            getResources().getDimensionPixelSize(identifier);
        }
        // Read before any full screen change, so applyFullScreen restores these original flags.
        systemUiFlags = getWindow().getDecorView().getSystemUiVisibility();
        // Keeps the screen on while this activity is visible
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Settings_is_wake_lock_on", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        this.buttonContainer = findViewById(R.id.MainButtonContainer);

        Logger.log("Startup", "Initializing memory pool...");
        // MainActivityInitRunnable(this, 0) runs off the UI thread. The same class with 1 is what
        // the reconnect paths in onReceive and PortResetDialogCallback start.
        new Thread(
                new MainActivityInitRunnable(
                        this,
                        0
                )
        )
                .start();

        Logger.log("Startup", "Initializing sound manager...");
        Logger.log("Audio", "Initializing...");
        // AudioPlayer.soundPool is static and outlives this activity. The sound an earlier
        // instance loaded is unloaded, and its pool released, before a new pool replaces it.
        final @Nullable SoundPool soundPool = AudioPlayer.soundPool;
        if (soundPool != null) {
            soundPool.unload(AudioPlayer.soundId);
            soundPool.release();
        }
        // 6 simultaneous streams, source quality 0.
        AudioPlayer.soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        AudioPlayer.reloadAudio(this);
        AudioPlayer.soundLoaded = true;
        Logger.log("Audio", "Initialized!");

        Logger.log("Startup", "Initializing generics manager...");
        // rated follows the isRated preference on each create; the rating dialog is offered only
        // while it is false.
        RatingState.rated.set(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isRated", false));
        final @NonNull AtomicInteger usageCount = RatingState.usageCount;
        final @NonNull SharedPreferences usagePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 when nothing is stored yet, so the first launch makes it 1.
        int daysUsed = usagePrefs.getInt("daysUsed", 0);
        final Date date = new Date();
        // getYear counts from 1900, getMonth from 0, and getDate is the day of the month. The key
        // is the date itself, for example 1240315 for 15 April 2024. A launch counts as a new day
        // whenever the key differs from lastDayUsed, and only then does daysUsed rise by one.
        final int year = date.getYear();
        final int yearAndMonth = date.getMonth() + year * 100;
        final int dayKey = date.getDate() + yearAndMonth * 100;
        if (dayKey != usagePrefs.getInt("lastDayUsed", 0)) {
            daysUsed++;
            usagePrefs.edit()
                    .putInt("daysUsed", daysUsed)
                    .putInt("lastDayUsed", dayKey)
                    .apply();
        }
        // usageCount holds days of use, not launches; the rating prompt needs 10 or more.
        usageCount.set(daysUsed);

        Logger.log("Startup", "Initializing screen saver...");
        // The weak reference lets InAppBillingUtils reach this activity without keeping it alive
        // after it is destroyed.
        InAppBillingUtils.activityRef = new WeakReference<>(this);
        // Get value as a String and convert to milliseconds
        final @NonNull String durationValue = String.valueOf(PreferenceManager.getDefaultSharedPreferences(this)
            .getString("Settings_screensaver_duration", "30"));
        try {
            // Seconds become milliseconds after trimming, so " 45 " gives 45000. A value that does
            // not parse, such as "45s", is replaced by 30000.
            InAppBillingUtils.timeoutMillis = Integer.parseInt(StringsKt.trim(durationValue)
                .toString()) *
                    1000;
        } catch (final NumberFormatException nfe) {
            InAppBillingUtils.timeoutMillis = 30000;
        }
        // Get value as a String
        InAppBillingUtils.screenSaverType = String.valueOf(PreferenceManager.getDefaultSharedPreferences(this)
            .getString(
              "Settings_screensaver_type",
              "None")
        );
        // Only the exact value "When Pressed and on Feedback" makes ACTION_UPDATE_DEVICE restart
        // the timer.
        InAppBillingUtils.screenSaverBehavior = String.valueOf(PreferenceManager.getDefaultSharedPreferences(this)
            .getString(
                "Settings_screensaver_behavior",
                "When Pressed"
            ));

        // During first install, ConnectionManager.ipAddress and port are left as they are.
        if (!isFirstInstall()) {
            Logger.log("Startup", "Setting data for connection...");
            final @NonNull SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String ipAddress = prefs.getString(
                    "Settings_Connection_IpAddress",
                    ""
            );
            if (StringsKt.isBlank(ipAddress) || Objects.equals(ipAddress, "0.0.0.0")) {
              ipAddress = prefs.getString(
                  "Settings_Connection_IpAddress",
                  ""
              );
            }

            ConnectionManager.ipAddress = ipAddress;

            final @NonNull SharedPreferences settings
                  = PreferenceManager.getDefaultSharedPreferences(this);
            int port;
            try {
                final @Nullable String portNumberStr
                    = settings.getString(
                        "Settings_Connection_Port_2",
                        "12135");
                if (portNumberStr != null) {
                  // Trimming lets " 12136 " parse. Text that does not parse posts
                  // ContextActionRunnable(this, 0) and falls back to 12135, as a null value does.
                  port = Integer.parseInt(StringsKt.trim(portNumberStr)
                      .toString());
                } else {
                  port = 12135;
                }
            } catch (final NumberFormatException exception) {
                runOnUiThread(new ContextActionRunnable(this, 0));
                port = 12135;
            }
            // Clamped to the range 1 to 65535: 0 becomes 1 and 70000 becomes 65535. The stored
            // text is not changed.
            ConnectionManager.port = Math.min(
                    65535,
                    Math.max(port, 1));
        }

        Logger.log("Startup", "Initializing In-App purchases manager...");
        final BillingManager billingManager = BillingManager.instance;
        // Like activityRef above, a weak reference that does not keep the activity alive.
        BillingManager.refActivity = new WeakReference<>(this);
        // A new billing client is built on every onCreate, bound to this activity and to
        // billingManager as its listener, and connected with InAppBillingUtils as its state listener.
        BillingManager.billingClient = BillingClient.newBuilder(this).setListener(billingManager).enablePendingPurchases().build();
        BillingManager.getBillingClient().startConnection(new InAppBillingUtils());

        Logger.log("Startup", "Initializing rotation behaviour...");
        // The orientation is requested before the receiver and toolbar are set up; onResume
        // requests it again each time.
        applyRotation();

        Logger.log("Startup", "Initializing internal communication...");
        // Register communication channel for incoming messages
        final @NonNull IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_DEVICE");
        filter.addAction("ACTION_UPDATE_BUTTON");
        filter.addAction("ACTION_REFRESH_DEVICE");
        filter.addAction("ACTION_NEW_IMAGE");
        filter.addAction("ACTION_NEW_ALTERED_IMAGE");
        filter.addAction("UPGRADE_INFO_CHANGE");
        filter.addAction("ACTION_UPDATE_FULL_BUTTON");
        filter.addAction("ACTION_UPDATE_PAGE_SETTING");
        filter.addAction("ACTION_OTHER_SETTINGS");
        filter.addAction("ACTION_UPDATE_CONNECTOR_VALUE");
        filter.addAction("ACTION_UPLOAD_IMAGE");
        filter.addAction("CONNECTION_STATE_CHANGED");
        // Each action listed here needs its own branch in onReceive; an action with no branch is
        // only logged.
        filter.addAction("ClearAllPageInfo");

        broadcastFilter = filter;
        // The same receiver object is passed to unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, broadcastFilter);

        // Onboarding starts only on a first install with a blank IP address. Its result comes back
        // to onActivityResult under 1043, which refreshes when the result is RESULT_OK.
        if (
                StringsKt.isBlank(ConnectionSettingsKt.getIpAddress(this))
             && isFirstInstall())
        {
            Logger.log("Startup", "Starting onboarding process...");
            final @NonNull Intent getStartedIntent = new Intent(
                    this,
                    GetStartedActivity.class);
            startActivityForResult(
                    getStartedIntent,
                    1043);
        }

        // Set toolbar behaviour
        final @Nullable Toolbar foundToolbar = findViewById(R.id.buttonViewToolbar);
        this.toolbar = foundToolbar;
        if (foundToolbar != null) {
            foundToolbar.setTitleTextColor(Color.WHITE);
        }
        // setSupportActionBar also accepts null, and then there is no action bar. The null check
        // above only guards the title color.
        setSupportActionBar(this.toolbar);

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        final @Nullable ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        final @Nullable View mainButtonContainer = this.buttonContainer;
        if (mainButtonContainer != null) {
            final @Nullable ViewTreeObserver viewTreeObserver
                = mainButtonContainer.getViewTreeObserver();
            if (viewTreeObserver != null) {
                // The listener runs after a layout pass, when the container has its real size.
                // Before that, getWidth and getHeight return 0.
                viewTreeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public final void onGlobalLayout() {
                                try {
                                    final @NonNull MainActivity activity = MainActivity.this;
                                    final @Nullable View buttonContainer = activity.buttonContainer;
                                    if (buttonContainer != null) {
                                        final @Nullable ViewTreeObserver currentObserver = buttonContainer
                                            .getViewTreeObserver();
                                        if (currentObserver != null) {
                                            // Removed on the first call, so the refresh and the
                                            // size report below run once per onCreate, not on
                                            // every later layout.
                                            currentObserver.removeOnGlobalLayoutListener(this);
                                        }
                                    }

                                    // The layout pass posts MainActivityRefreshRunnable(activity,
                                    // 1); onConfigurationChanged posts the same class with 0.
                                    activity.runOnUiThread(
                                            new MainActivityRefreshRunnable(
                                                    activity,
                                                    1
                                            )
                                    );

                                    final @Nullable View container = activity.buttonContainer;
                                    if (container != null) {
                                        Logger.log(
                                                "TP_TEST",
                                                "Field size: " +
                                                        container.getWidth() +
                                                        "x" +
                                                        container.getHeight()
                                        );

                                        final int width = container
                                            .getWidth();
                                        final int height = container
                                            .getHeight();

                                        // Reports a changed field size to the connected server
                                        if (width != ConnectionManager.reportedWidth
                                          || height != ConnectionManager.reportedHeight) {
                                            // The reported size is static and is stored before any
                                            // send. A new instance with the same 1080x1920 field
                                            // sends nothing. A size recorded while not connected
                                            // is not sent later by this listener.
                                            ConnectionManager.reportedWidth = width;
                                            ConnectionManager.reportedHeight = height;

                                            final @Nullable ConnectionThread connection = ConnectionManager.connection;

                                            if (connection != null
                                              && connection.state == ConnectionState.STATE_CONNECTED) {
                                                final @NonNull JSONObject dataObject = new JSONObject();
                                                // A JSONException from these put calls leaves
                                                // through the catch below and rethrow.
                                                dataObject.put(
                                                        "type",
                                                        "supplyResolution"
                                                );
                                                dataObject.put(
                                                        "msgId",
                                                        ConnectionThread.generateToken(true)
                                                );
                                                dataObject.put(
                                                        "deviceWidth",
                                                        width
                                                );
                                                dataObject.put(
                                                        "deviceHeight",
                                                        height
                                                );
                                                connection.messageQueue.add(
                                                        dataObject.toString()
                                                );
                                            }
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    throw rethrow(throwable);
                                }
                            }
                        }
                );
            }
        }

        // A timer object is created on every create, but started only when
        // Objects.equals(screenSaverType, "None") is false.
        InAppBillingUtils.screenSaverTimer = new FeedbackTimer(InAppBillingUtils.timeoutMillis);
        if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
            final @Nullable CountDownTimer timer = InAppBillingUtils.screenSaverTimer;
            if (timer != null) {
                timer.start();
            }
        }

        Logger.log("Startup", "Initializing done!");
    }

    /**
     * Logs isFinishing, isChangingConfigurations and the call stack for diagnosis. It then
     * unregisters broadcastReceiver, disconnects on a new thread and closes the progress
     * dialog, all before super.onDestroy().
     */
    @Override
    public final void onDestroy() {
        final StringBuilder message = new StringBuilder();

        message.append("isFinishing: ").append(isFinishing()).append(", ");
        message.append("isChangingConfigurations: ").append(isChangingConfigurations());

        Logger.log("TP_TEST", "onDestroy Called - " + message.toString());
        final StringBuilder stackTrace =
         new StringBuilder("onDestroy Called - Stack Trace:\n");
        for (StackTraceElement traceElement : Thread.currentThread().getStackTrace()) {
            stackTrace.append(traceElement.getClassName() + "." + traceElement.getMethodName() + "()\n");
        }
        Logger.log("TP_TEST", stackTrace.toString());

        // Removes the receiver and all of its action entries from the local broadcasts
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        new Thread(
            new ActivityCleanupRunnable()
        ).start();

        final @Nullable Dialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            // Dismissing before super.onDestroy keeps the dialog's window from outliving the
            // activity's window.
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

	/**
	 * super.onOptionsItemSelected runs for every item, and its result is returned, including for
	 * the items handled here.
	 */
	@Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
            case R.id.menu_connection_profiles:
                // getActionView is null for an item without an action view. The view found by the
                // same id then serves as the popup anchor, which showNortaLioMenu
                // requires.
                View menuItemView = item.getActionView();
                if (menuItemView == null) {
                  menuItemView = findViewById(R.id.menu_connection_profiles);
                }
                showNortaLioMenu(menuItemView);
                break;
			case R.id.menu_options:
                // Changes made in settings take effect through onResume when this screen returns:
                // wake lock, full screen, rotation and audio.
                Intent settingsActivity = new Intent(this, SettingsActivity.class);
                startActivity(settingsActivity);
                break;
			case R.id.menu_refresh:
				Logger.log("Communication", "Calling Refresh Page through refresh menu bar button");
				// A menu refresh asks for a page reset, pageReset 1.
				refreshPage(false);
				break;
			case R.id.menu_shop:
				Intent shopActivity = new Intent(this, PurchaseActivity.class);
				startActivity(shopActivity);
				break;
            default:
                break;
		}
        return super.onOptionsItemSelected(item);
    }

    /**
     * Before pausing, stores a snapshot of the controls under the current page title. It also
     * cancels the screen saver timer, so the timer cannot fire while the activity is hidden;
     * onResume builds a new one.
     */
    @Override
    public final void onPause() {
        Logger.log("TP_TEST", "onPause Called");

        final @Nullable RelativeLayout container = buttonContainer;
        if (container != null) {
            // The cache key is PageUpdater.pageTitle. After ClearAllPageInfo it is empty, so the
            // snapshot is stored under the empty key.
            final @NonNull PageSnapShot snapShot
                = PageSnapShot.SnapshotFactory.fromLayout(
                    container);
            ButtonStateCache.store(
                PageUpdater.pageTitle,
                snapShot
            );
        }
        final @Nullable CountDownTimer timer = InAppBillingUtils.screenSaverTimer;
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    /**
     * Re-applies everything that settings may have changed while the screen was away. The
     * cancelled timer is replaced by a new FeedbackTimer only when the type is not "None"; with
     * "None", the cancelled timer stays in the field.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Update billing
        BillingManager.setActivity(this);

        // Restart the screen saver timer
        final @Nullable CountDownTimer previousTimer = InAppBillingUtils.screenSaverTimer;
        if (previousTimer != null) {
            previousTimer.cancel();
        }
        if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
            InAppBillingUtils.screenSaverTimer = new FeedbackTimer(InAppBillingUtils.timeoutMillis);
            if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
                final @Nullable CountDownTimer timer = InAppBillingUtils.screenSaverTimer;
                if (timer != null) {
                    timer.start();
                }
            }
        }

        // The wake-lock preference is read again here, so a change made in settings takes effect
        // on return.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Settings_is_wake_lock_on", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Remove the flag
            getWindow().setFlags(0,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // These run after the window flags, on every resume.
        applyFullScreen();
        applyRotation();
        // AudioPlayer.reloadAudio also runs once in onCreate, right after the sound pool is made.
        AudioPlayer.reloadAudio(this);
    }

    /**
     * Adds one item per stored profile, using profile.hashCode() as the item id and a
     * ProfileMenuItemClickListener. The manage item uses id 12345678 and is handled by the
     * ListPreferenceListener set as the popup's item listener. With no profiles, only the manage item is listed.
     */
    public final void showNortaLioMenu(@NonNull View anchorView) {
        // The wrapper gives the popup the AppTheme_PopupMenu style without changing the activity's
        // theme.
        final @NonNull Context wrapper = new ContextThemeWrapper(this, R.style.AppTheme_PopupMenu);
        final @NonNull PopupMenu popup = new PopupMenu(wrapper, anchorView);
        final @NonNull ArrayList<ConnectionProfile> connectionProfileList = ConnectionProfileStore.profiles;
        final int size = connectionProfileList.size();
        final @NonNull Menu menu = popup.getMenu();

        if (size > 0) {
            for (final @NonNull ConnectionProfile profile : connectionProfileList) {
                // Items are added in list order with group 0 and order Menu.NONE, so they appear
                // as stored, followed by the manage item.
                menu
                        .add(
                                0,
                                profile.hashCode(),
                                Menu.NONE,
                                profile.name
                        ).setOnMenuItemClickListener(
                        new ProfileMenuItemClickListener(
                                this,
                                profile
                        ));
            }
        }

        menu.add(
                Menu.NONE,
                12345678,
                Menu.NONE,
                getString(R.string.Profiles_menuitem_manage_profiles)
        );

        // The popup-level listener gets clicks on the manage item; each profile item has its own
        // listener, set above.
        popup.setOnMenuItemClickListener(new ListPreferenceListener(this));

        // Shows the popup at its anchor
        popup.show();
    }

    /**
     * Builds the final fields that need the outer instance: the page info, the double-tap detector
     * and the broadcast receiver. They exist before onCreate, but their handlers run only once
     * touches and broadcasts arrive.
     */
    public MainActivity() {
        currentPageInfo = new GridConfig();
        doubleTapDetector = new TapTracker(new DoubleTapHandler() {
            @Override
            public final void onDoubleTap() {
                final @NonNull MainActivity activity = MainActivity.this;
                final @NonNull MainActivity ref = activity.self;
                final @NonNull View decorView = ref.getWindow().getDecorView();

                // MainActivityTaskRunnable(ref, 0) re-applies full screen to the decor view 3.5 s
                // after the tap. ContextActionRunnable(ref, 1) runs after 100 ms.
                new Handler().postDelayed(
                        new MainActivityTaskRunnable(ref, 0),
                        3500L
                );

                // The action bar is shown at once; the task posted above runs 3.5 s later.
                final @Nullable ActionBar actionBar = ref.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }

                new Handler().postDelayed(
                        new ContextActionRunnable(
                                ref,
                                1
                        ),
                        100L
                );

                // While connected and with the grid present, a double tap also asks for the
                // current page again and keeps it, with pageReset 0.
                if (ConnectionManager.connectionState == ConnectionState.STATE_CONNECTED
                        && activity.buttonContainer != null) {
                    activity.requestPageRefresh(true);
                }
            }
        });
        // Handles each local broadcast through a chain of Objects.equals checks on the action, so
        // at most one branch runs. Several branches return early, which only ends the handling of
        // this broadcast. Any throwable leaves through rethrow unwrapped, including a
        // JSONException from a put or parse that has no try of its own.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(
                    final @NonNull Context context,
                    final @NonNull Intent intent
            ) {
                try {
                    final @Nullable String action = intent.getAction();
                    if (action != null) {
                        // Every action is logged, including ones that no branch handles.
                        Logger.log("TP_TEST", "Action: ".concat(action));
                        final @NonNull MainActivity activity = MainActivity.this;
                        // Page style update. The GU data is wrapped as a JSON object under GUdata
                        // and loaded into the renderer under the given id. The background image is
                        // then requested, and either the stored image or the loaded style is
                        // applied.
                        if (Objects.equals(action, "ACTION_UPDATE_PAGE_SETTING")) {
                            final @NonNull BackgroundStyler renderer = PageUpdater.renderer;
                            if (intent.hasExtra("INCOMING_REQUEST_UPDATE_PAGE_GUID")) {
                                Logger.log("GU", "Received new page GU update");
                                // getIntExtra returns 0 if the extra holds no int.
                                final int guId = intent.getIntExtra("INCOMING_REQUEST_UPDATE_PAGE_GUID", 0);
                                final @Nullable String guData = intent.getStringExtra("INCOMING_REQUEST_UPDATE_PAGE_GUDATA");
                                // Without the GUDATA extra, nothing happens, even though the GUID
                                // extra is present.
                                if (guData != null) {
                                    try {
                                        final @NonNull JSONObject object = new JSONObject();
                                        object.put("GUdata", guData);
                                        renderer.loadOptions(guId, object);
                                        final String background = renderer.backgroundImageName;
                                        // The background is requested again with the -99,-99 pair.
                                        // When StringsKt.isBlank(guData) holds, the stored background image
                                        // is applied; otherwise the GU data is.
                                        ConnectionManager.queueImageDownload(
                                                activity,
                                                new ImageDownloadData(2, background, new Point(-99, -99))
                                        );
                                        if (StringsKt.isBlank(guData)) {
                                            renderer.applyImage(activity, renderer.backgroundImageName);
                                        } else {
                                            renderer.applyStyleDrawable(activity);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        } else if (Objects.equals(action, "ACTION_UPDATE_CONNECTOR_VALUE")) {
                            // Connector value update, sent as JSON such as {"id":"vol","val":0.5}.
                            // 0.5f is stored under "vol" in SliderValues.values, and the grid
                            // moves that slider. A missing key or bad JSON is logged, and the grid
                            // is left unchanged.
                            final @Nullable Bundle extras = intent.getExtras();
                            if (extras != null) {
                                final @Nullable String json = extras.getString("JSON_STRING");
                                if (json != null) {
                                    final @NonNull ButtonGrid grid = PageUpdater.buttonGrid;
                                    try {
                                        final @NonNull JSONObject object = new JSONObject(json);
                                        final String id = object.getString("id");
                                        final float value = (float) object.getDouble("val");
                                        // Stored before the grid update, so the map keeps the
                                        // value even if updateSlider throws.
                                        SliderValues.values.put(id, value);
                                        grid.updateSlider(id, value);
                                    } catch (Exception e1) {
                                        Logger.log("Sliders", "Failed updating slider: " + e1.getMessage());
                                    }
                                }
                            }
                        } else if (Objects.equals(action, "ACTION_UPDATE_BUTTON")) {
                            // PageUpdater.updateButton reads everything for a single-button change
                            // from the intent.
                            PageUpdater.updateButton(
                                    activity,
                                    intent
                            );
                        } else if (Objects.equals(action, "ACTION_UPDATE_FULL_BUTTON")) {
                            // Full control update for one cell, applied only when it names the
                            // page on screen. The control in that cell is either updated in place
                            // or replaced by the kind that kCT asks for.
                            final int positionX = intent
                                    .getIntExtra(
                                            "INCOMING_REQUEST_UPDATE_BUTTON_X",
                                            -1
                                    );
                            final int positionY = intent
                                    .getIntExtra(
                                            "INCOMING_REQUEST_UPDATE_BUTTON_Y",
                                            -1
                                    );
                            final String pageName = intent.getStringExtra("pagename");
                            final @Nullable String fullButtonJson = intent
                                    .getStringExtra("INCOMING_REQUEST_UPDATE_FULL_BUTTON_JSON");
                            if (fullButtonJson != null) {
                                final @NonNull ButtonGrid grid = PageUpdater.buttonGrid;
                                // Applies only when Objects.equals(pageTitle, pageName) holds. After
                                // ClearAllPageInfo, pageTitle is empty.
                                if (Objects.equals(PageUpdater.pageTitle, pageName)) {
                                    final @NonNull JSONObject object = new JSONObject(fullButtonJson);
                                    // kCT defaults to 1. In the branches below, 1 yields a button,
                                    // 2 a slider and 6 a web view. Any other value yields a
                                    // slider, except where a SliderView stands, where it yields a
                                    // button.
                                    final int controlType = object.optInt("kCT", 1);
                                    // Example: for a TouchButton at 2,3 with kCT 2, the cell is
                                    // freed, the view removed, and addSlider builds a slider. With
                                    // kCT 1 the same button is updated in place.
                                    final @Nullable View view = grid.findControlAt(positionX, positionY);
                                    // Updates the control in place when its type matches, else replaces it
                                    if (!(view instanceof TouchButton)) {
                                        if (view instanceof SliderView) {
                                            if (controlType == 2) {
                                                ((SliderView) view).configure(activity, object, positionX, positionY);
                                            } else if (controlType == 6) {
                                                grid.occupied[positionX][positionY] = false;
                                                final @Nullable ViewGroup container = grid.parentLayout;
                                                if (container != null) {
                                                    container.removeView(view);
                                                }
                                                grid.addWebView(positionX, positionY, activity, object, false);
                                            } else {
                                                grid.occupied[positionX][positionY] = false;
                                                final @Nullable ViewGroup container = grid.parentLayout;
                                                if (container != null) {
                                                    container.removeView(view);
                                                }
                                                grid.addButton(positionX, positionY, activity, object, false);
                                            }
                                        } else {
                                            // A web view or no view at all at the cell. The occupied
                                            // flag is cleared and a web view is removed.
                                            grid.occupied[positionX][positionY] = false;
                                            if (view != null && grid.parentLayout != null) grid.parentLayout.removeView(view);
                                            if (controlType != 1) {
                                                if (controlType != 6) {
                                                    grid.addSlider(activity, object, positionX, positionY);
                                                } else {
                                                    grid.addWebView(positionX, positionY, activity, object, false);
                                                }
                                            } else {
                                                grid.addButton(positionX, positionY, activity, object, false);
                                            }
                                        }
                                    } else if (controlType == 1) {
                                        ((TouchButton) view).update(activity, object, positionX, positionY, false);
                                    } else if (controlType != 6) {
                                        grid.occupied[positionX][positionY] = false;
                                        final @Nullable ViewGroup container = grid.parentLayout;
                                        if (container != null) {
                                            container.removeView(view);
                                        }
                                        grid.addSlider(activity, object, positionX, positionY);
                                    } else {
                                        grid.occupied[positionX][positionY] = false;
                                        final @Nullable ViewGroup container = grid.parentLayout;
                                        if (container != null) {
                                            container.removeView(view);
                                        }
                                        grid.addWebView(positionX, positionY, activity, object, false);
                                    }
                                    // One invalidate, after whichever branch ran, redraws the
                                    // layout.
                                    final @Nullable View gridContainer = grid.parentLayout;
                                    if (gridContainer != null) {
                                        gridContainer.invalidate();
                                    }
                                }
                            }
                        } else if (Objects.equals(action, "UPGRADE_INFO_CHANGE")) {
                            // The options menu is rebuilt for every upgrade change, before the
                            // one-time and repeat paths split.
                            activity.invalidateOptionsMenu();
                            // Both the platform and the support call are made; either way, the
                            // menu is built again the next time it is shown.
                            activity.supportInvalidateOptionsMenu();

                            // First change only: show progress and connect if needed, using the
                            // same in-progress test as refreshPage. A client that is already
                            // connected asks for the page instead, whose arrival closes the
                            // progress.
                            if (!activity.upgradeRefreshStarted) {
                                activity.upgradeRefreshStarted = true;
                                activity.showProgressDialog();
                                final ConnectionState connectionState = ConnectionManager.connectionState;
                                if (connectionState != ConnectionState.STATE_CONNECTED) {
                                    boolean attemptUnderWay = false;
                                    final @Nullable ConnectionThread connection = ConnectionManager.connection;
                                    if (connection != null) {
                                        final @Nullable AtomicBoolean isConnecting = connection.connecting;
                                        if (isConnecting != null) {
                                            attemptUnderWay = isConnecting.get();
                                        }
                                    } else {
                                        attemptUnderWay = (connectionState == ConnectionState.STATE_AUTHENTICATING);
                                    }
                                    if (!attemptUnderWay) {
                                        new Thread(new ActionRunnable(0, activity)).start();
                                    }
                                } else {
                                    activity.requestPageRefresh(true);
                                }
                            } else {
                                // Sends the current upgrade ownership to the server
                                @Nullable String upgradedVariant = null;
                                // "ver" is read only here; its presence decides whether the
                                // encrypted fields are added.
                                final @Nullable Bundle extras = intent.getExtras();
                                if (extras != null) {
                                    upgradedVariant = extras.getString("ver");
                                }
                                final @Nullable ConnectionThread connection = ConnectionManager.connection;
                                if (connection != null) {
                                    final @NonNull JSONObject upgradeRequest = new JSONObject();
                                    upgradeRequest.put("type", "supplyUpgradeInfo");
                                    upgradeRequest.put("msgId", ConnectionThread.generateToken(true));
                                    final @NonNull JSONObject upgrades = new JSONObject();
                                    // Ownership of each product goes under its fixed numeric key.
                                    // The encrypted fields are added only when the intent carries
                                    // a "ver" extra.
                                    upgrades.put("1", BillingManager.isOwned("touchportal_full_version"));
                                    upgrades.put("101", BillingManager.isOwned("tp_graphics_upgrade_edge"));
                                    upgrades.put("201", BillingManager.isOwned("tp_graphics_upgrade_rgb"));
                                    upgrades.put("501", BillingManager.isOwned("tp_graphics_upgrade_retro_scifi"));
                                    upgrades.put("601", BillingManager.isOwned("tp_graphics_upgrade_icon_editor"));
                                    upgrades.put("701", BillingManager.isOwned("tp_upgrade_multiple_devices"));
                                    upgradeRequest.put("upgrades", upgrades);
                                    if (upgradedVariant != null) {
                                        // encrypt returns a Triple whose parts become anchor,
                                        // upgradeVersionId and upgradeOrderSeq, in that order.
                                        final @NonNull kotlin.Triple encrypted = ConnectionThread.encrypt(upgradedVariant);
                                        upgradeRequest.put("anchor", encrypted.getFirst());
                                        upgradeRequest.put("upgradeVersionId", encrypted.getSecond());
                                        upgradeRequest.put("upgradeOrderSeq", encrypted.getThird());
                                    }
                                    // The message is queued whatever the connection state, as long
                                    // as a ConnectionThread object exists.
                                    connection.messageQueue.add(upgradeRequest.toString());
                                }
                            }

                            // Full screen and the rating prompt run only with the full version, on
                            // the first upgrade broadcast and on later ones alike.
                            if (BillingManager.fullVersionOwned) {
                                activity.applyFullScreen();

                                // Check if app rating modal should show
                                Logger.log("Rating", "Checking if rating modal should show.");
                                String ratingMessage;
                                if (!RatingState.rated.get()) {
                                    if (!BillingManager.fullVersionOwned) {
                                        return;
                                    }
                                    Logger.log("Rating", "First check... OK");
                                    final @NonNull AtomicInteger usageCount = RatingState.usageCount;
                                    final int usageCountValue = usageCount.get();
                                    boolean usedEnough;
                                    // Example: with usageCount 9 the prompt is skipped; at 10 the
                                    // check passes.
                                    if (usageCountValue < 10) {
                                        Logger.log("Rating", "Second check (" + usageCountValue + ")... NOT OK");
                                        usedEnough = false;
                                    } else {
                                        Logger.log("Rating", "Second check (" + usageCountValue + ")... OK");
                                        usedEnough = true;
                                    }
                                    if (!usedEnough) {
                                        return;
                                    }
                                    // Only the broadcast that turns requestInFlight from false to
                                    // true opens the dialog. While it stays true, later broadcasts
                                    // log the third check as failed.
                                    if (RatingState.requestInFlight.compareAndSet(false, true)) {
                                        Logger.log("Rating", "Third check... OK");
                                        final @NonNull Dialog dialog = new Dialog(activity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        // Not cancelable, so the back key and touches outside do
                                        // not close it. It closes only from code, such as its
                                        // button listeners.
                                        dialog.setCancelable(false);

                                        dialog.setContentView(R.layout.rate_this_app);

                                        final @Nullable Window window = dialog.getWindow();
                                        if (window != null) {
                                            // A transparent window background, so only the
                                            // layout's own background shows.
                                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        }

                                        final TextView warningText = dialog.findViewById(R.id.warning_fill_in_stars);
                                        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
                                        // The warning text view is shared:
                                        // RatingVisibilityListener gets it here, and
                                        // RatingSubmitListener below gets it together with the
                                        // rating bar.
                                        ratingBar.setOnRatingBarChangeListener(new RatingVisibilityListener(warningText));

                                        dialog.findViewById(R.id.btnNotNow)
                                                .setOnClickListener(
                                                        new DaysUsedClickListener(
                                                                activity,
                                                                dialog
                                                        )
                                                );

                                        dialog.findViewById(R.id.btnRate)
                                                .setOnClickListener(
                                                        new RatingSubmitListener(
                                                                ratingBar,
                                                                warningText,
                                                                activity,
                                                                dialog
                                                        )
                                                );
                                        activity.runOnUiThread(new UiActionRunnable(1, dialog));

                                        Logger.log("Rating", "Triggered, set back settings");

                                        // usageCount drops to 5 in memory only. The stored
                                        // daysUsed is unchanged, so the next onCreate restores the
                                        // full day count.
                                        usageCount.set(5);
                                        return;
                                    }
                                    // Reached when requestInFlight was already true.
                                    ratingMessage = "Third check... NOT OK";
                                } else {
                                    ratingMessage = "Rating already done.";
                                }
                                Logger.log("Rating", ratingMessage);
                            }
                        } else if (Objects.equals(action, "ACTION_UPDATE_DEVICE")) {
                            // Page push: the page JSON is wrapped under COMMUNICATION_RESULT_PAGE
                            // and passed to updatePage, which rebuilds the grid whatever page it
                            // names.
                            if (intent
                                    .hasExtra("INCOMING_REQUEST_UPDATE_PAGE_EXTRA_PAGE_JSON")) {
                                final @Nullable String pageJson = intent
                                        .getStringExtra("INCOMING_REQUEST_UPDATE_PAGE_EXTRA_PAGE_JSON");

                                if (pageJson != null) {
                                    final JSONObject wrapper = new JSONObject();
                                    wrapper.put(
                                            "COMMUNICATION_RESULT_PAGE",
                                            pageJson
                                    );

                                    final @NonNull String wrapperData = wrapper.toString();
                                    updatePage(
                                            activity,
                                            wrapperData
                                    );
                                }
                                // With this behavior, each page push restarts the screen saver
                                // countdown from the full timeoutMillis, using the same steps as
                                // onResume. It runs whenever the page extra is present, even if
                                // its value is null.
                                if (Objects.equals(
                                        InAppBillingUtils.screenSaverBehavior,
                                        "When Pressed and on Feedback"
                                )) {
                                    final @Nullable CountDownTimer previousTimer = InAppBillingUtils.screenSaverTimer;
                                    if (previousTimer != null) {
                                        previousTimer.cancel();
                                    }
                                    if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
                                        InAppBillingUtils.screenSaverTimer = new FeedbackTimer(InAppBillingUtils.timeoutMillis);
                                        if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
                                            final @Nullable CountDownTimer timer = InAppBillingUtils.screenSaverTimer;
                                            if (timer != null) {
                                                timer.start();
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (Objects.equals(action, "ACTION_REFRESH_DEVICE")) {
                            if (intent
                                    .hasExtra("INCOMING_REQUEST_REFRESH_PAGE_EXTRA_PAGE_JSON")) {
                                final @Nullable String pageJson = intent
                                        .getStringExtra("INCOMING_REQUEST_REFRESH_PAGE_EXTRA_PAGE_JSON");
                                if (pageJson != null) {
                                    try {
                                        final @NonNull JSONObject jsonObject = new JSONObject(pageJson);
                                        // JSON without a pagename is ignored without a log line.
                                        if (jsonObject.has("pagename")) {
                                            final String pagename = jsonObject.getString("pagename");
                                            // A refresh is applied only when the JSON names a page
                                            // and that page is the one on screen. Parse and rebuild
                                            // errors are logged.
                                            if (!Objects.equals(PageUpdater.pageTitle, pagename)) {
                                                return;
                                            }
                                            // Unlike ACTION_UPDATE_DEVICE, the raw JSON is passed
                                            // without the COMMUNICATION_RESULT_PAGE wrapper.
                                            updatePage(
                                                    activity,
                                                    pageJson
                                            );
                                        }
                                    } catch (Exception e) {
                                        Logger.log("Communication", "Refreshing page failed: " + e.getMessage());
                                    }
                                }
                            }
                        } else if (Objects.equals(action, "ACTION_NEW_IMAGE")) {
                            // New image: read with the same keys as handleAlteredIcon, but saved
                            // and applied by the rules of handleNewIcon, so a global image reaches
                            // the background only with the full version.
                            final @Nullable String imageJson = intent.getStringExtra("COMMUNICATION_RESULT_IMAGE_JSON");
                            if (imageJson != null) {
                                try {
                                    final @NonNull JSONObject data = new JSONObject(imageJson);
                                    final String imageBase64 = data.optString("COMMUNICATION_RESULT_IMAGE", "");
                                    final String imageName = data.optString("COMMUNICATION_RESULT_IMAGE_NAME", "");
                                    final int positionX = data.optInt("x", -1);
                                    final int positionY = data.optInt("y", -1);
                                    if ((!StringsKt.isBlank(imageBase64)) && (!StringsKt.isBlank(imageName))) {
                                        final boolean isGlobalImage = StringsKt.contains(imageName, "BG_", false) || ((positionX == -99) && (positionY == -99));
                                        if (InAppBillingUtils.saveImage(activity, imageBase64, imageName, isGlobalImage)) {
                                            if (isGlobalImage && BillingManager.fullVersionOwned) {
                                                PageUpdater.renderer.applyImage(activity, imageName);
                                            } else if ((positionX > -1) && (positionY > -1)) {
                                                activity.runOnUiThread(new RedrawControlRunnable(positionX, positionY));
                                            }
                                        }
                                        Logger.log("Icons", "Saved icon: " + imageName + " at " + positionX + ", " + positionY);
                                    } else {
                                        Logger.logError(
                                                "Icons",
                                                "Saved icon: (" + imageName + ") at " + positionX + ", " + positionY
                                                        + " but data is not present."
                                        );
                                    }
                                } catch (JSONException e1) {
                                    Logger.log("Icons", "Saved icon failed due to bad structure: " + e1.getMessage());
                                } catch (OutOfMemoryError e1) {
                                    Logger.log("Icons", "Saved icon failed because file is too large. (OOM)");
                                    activity.runOnUiThread(new ErrorDialogRunnable(activity, 0));
                                }
                            }
                        } else if (Objects.equals(action, "ACTION_UPLOAD_IMAGE")) {
                            final @Nullable String data = intent
                                    .getStringExtra("data");
                            if (data != null) {
                                // Uploaded images go through handleNewIcon, with its imageData and
                                // gridPosition keys.
                                handleNewIcon(
                                        activity,
                                        data
                                );
                            }
                        } else if (Objects.equals(action, "CONNECTION_STATE_CHANGED")) {
                            // Connection state change. "connected" closes the progress dialog and
                            // the stored dialog. A code above 0 shows the disconnected page,
                            // unless a dialog is showing or Keep Page Cache is set. The code then
                            // picks a dialog; a code with no case, 0 included, returns before
                            // connectionDialog is set.
                            final @Nullable String state = intent
                                    .getStringExtra("state");
                            final @Nullable String connectionErrorMessage = intent
                                    .getStringExtra("reason");
                            final int connectionErrorCode = intent
                                    .getIntExtra("code", 0);

                            final boolean isReconnecting = intent
                                    .getBooleanExtra("isReconnecting", false);

                            Logger.log(
                                    "MultiConnection",
                                    "Connection state change: " + connectionErrorCode
                            );
                            if (Objects.equals(state, "connected")) {
                                activity.dismissProgressDialog();
                                final @Nullable Dialog currentDialog = activity.connectionDialog;
                                if (currentDialog != null && currentDialog.isShowing()) {
                                    currentDialog.dismiss();
                                }
                                activity.connectionDialog = null;
                            } else if (connectionErrorCode > 0) {
                                // Main error
                                activity.dismissProgressDialog();
                                final @Nullable Dialog currentDialog = activity.connectionDialog;
                                if (currentDialog != null && currentDialog.isShowing()) {
                                    // A showing error dialog ends this broadcast here, so there is
                                    // no page message and no second dialog.
                                    return;
                                }
                                final @Nullable Dialog previousDialog = activity.connectionDialog;
                                if (previousDialog != null && previousDialog.isShowing()) {
                                    previousDialog.dismiss();
                                }
                                activity.connectionDialog = null;

                                // Check disconnection behaviour
                                if (Objects.equals(
                                        PreferenceManager.getDefaultSharedPreferences(activity).getString("Settings_disconnection_behaviour", "Reconnect"),
                                        "Keep Page Cache"
                                )) {
                                    return;
                                }

                                final String title = activity.getResources().getString(R.string.Msg_device_isdisconnected);
                                final String body = activity.getResources().getString(
                                        R.string.Msg_device_isdisconnected_details,
                                        ConnectionManager.ipAddress,
                                        String.valueOf(
                                                ConnectionManager.port
                                        )
                                );

                                final @Nullable RelativeLayout container = activity.buttonContainer;

                                // Otherwise the background is reset, and the grid is replaced by a
                                // disconnected message that names ConnectionManager.ipAddress and
                                // port.
                                PageUpdater.renderer.resetBackground(activity);
                                PageUpdater.buttonGrid.showMessage(
                                        activity,
                                        title,
                                        body,
                                        container
                                );
                            }

                            // Dialog choice by code: 1 timeout, 3 and 4 connection lost, 12134 old
                            // port in use, 15156 no network, 5 and 6 device conflicts, and 7 the
                            // unknown-error handling. Any other code returns with no dialog. Each
                            // return skips the assignment to connectionDialog below.
                            AlertDialog dialog;
                            if (connectionErrorCode != 1) {
                                if (connectionErrorCode != 4 && connectionErrorCode != 3) {
                                    if (connectionErrorCode == 12134) {
                                        final String title = activity.getResources()
                                                .getString(R.string.Connection_error_cannot_connect_title);
                                        final String body = activity.getResources()
                                                .getString(R.string.Connection_error_old_port_already_in_use_body);
                                        dialog = ToolUtil.showConfirmDialog(
                                                activity,
                                                title,
                                                body,
                                                new OldPortDialogCallback(activity)
                                        );
                                    } else if (connectionErrorCode == 15156) {
                                        final String title = activity.getResources()
                                                .getString(R.string.Connection_error_no_network_title);
                                        final String body = activity.getResources()
                                                .getString(R.string.Connection_error_no_network_body);
                                        dialog = ToolUtil.showOkDialog(
                                                activity,
                                                title,
                                                body,
                                                new NoNetworkDialogCallback(activity)
                                        );
                                    } else if (connectionErrorCode != 7) {
                                        final String url = "https://www.vendor.example/faq.php?faqId=what-is-the-multi-connection-upgrade";
                                        final String title;
                                        final String body;
                                        final Runnable runnable;
                                        if (connectionErrorCode == 5) {
                                            // Only this exact reason text gets the security code
                                            // dialog, whose body includes
                                            // ConnectionHelper.getAppIdCode(context).
                                            if (Objects.equals(
                                                    connectionErrorMessage,
                                                    "Security code not accepted"
                                            )) {
                                                final String rejectionTitle = activity.getResources()
                                                        .getString(R.string.Connection_error_rejection_incorrect_security_code_title);
                                                final String rejectionBody = activity.getResources()
                                                        .getString(
                                                                R.string.Connection_error_rejection_incorrect_security_code_body,
                                                                ConnectionHelper.getAppIdCode(context)
                                                        );
                                                AlertDialog securityDialog;
                                                // A finishing activity gets no dialog, and
                                                // connectionDialog becomes null.
                                                if (activity.isFinishing()) {
                                                    securityDialog = null;
                                                } else {
                                                    securityDialog = new AlertDialog.Builder(activity)
                                                            .setMessage(rejectionBody)
                                                            .setTitle(rejectionTitle)
                                                            .setPositiveButton(
                                                                    activity.getString(R.string.ok),
                                                                    new CancelDialogListener()
                                                            )
                                                            .create();
                                                    securityDialog.show();
                                                }
                                                activity.connectionDialog = securityDialog;
                                                return;
                                            }
                                            // A code 5 that arrives while reconnecting shows
                                            // nothing.
                                            if (isReconnecting) {
                                                return;
                                            }
                                            title = activity.getResources().getString(R.string.Connection_error_additional_main_device_title);
                                            body = activity.getResources().getString(R.string.Connection_error_additional_main_device_body);
                                            runnable = new ActionRunnable(1, activity);
                                        } else {
                                            if (connectionErrorCode != 6) {
                                                return;
                                            }
                                            // Owners of the multiple devices upgrade are asked
                                            // whether to connect as a secondary device. That
                                            // dialog is not stored in connectionDialog.
                                            if (BillingManager.upgradeMultipleDevicesOwned) {
                                                final String secondTitle = activity.getResources().getString(R.string.Connection_error_connect_as_second_device_title);
                                                final String secondBody = activity.getResources().getString(R.string.Connection_error_connect_as_second_device_body);
                                                ToolUtil.showConfirmDialog(
                                                        activity,
                                                        secondTitle,
                                                        secondBody,
                                                        new SecondaryDeviceDialogCallback(activity)
                                                );
                                                return;
                                            }
                                            title = activity.getResources().getString(R.string.Connection_error_additional_main_device_title);
                                            body = activity.getResources().getString(R.string.Connection_error_additional_main_device_body);
                                            // Without the upgrade, code 6 shows the same texts as
                                            // code 5, but with TaskRunnable(1, activity) as its
                                            // action instead of ActionRunnable(1, activity).
                                            runnable = new TaskRunnable(1, activity);
                                        }
                                        dialog = ToolUtil.showDialogWithHelpLink(activity, title, body, url, runnable);
                                    } else {
                                        Logger.log("Connection", "Handling possible visual user cues for UNKNOWN ERROR handling.");
                                        // While reconnecting, this case starts
                                        // MainActivityInitRunnable(activity, 1) on a new thread
                                        // and shows nothing.
                                        if (isReconnecting) {
                                            Logger.log("Connection", "Trying reconnection protocol...");
                                            new Thread(new MainActivityInitRunnable(activity, 1))
                                                    .start();
                                            return;
                                        }
                                        Logger.log("Connection", "Deciding whether user interaction is required...");
                                        // USB mode with adb_enabled other than 1 gets the USB
                                        // debugging dialog; a missing setting reads as 0.
                                        if (Objects.equals(
                                                PreferenceManager
                                                        .getDefaultSharedPreferences(activity)
                                                        .getString(
                                                                "Settings_connection_type",
                                                                "WiFi"
                                                        ),
                                                "USB"
                                        ) && Settings.Secure.getInt(
                                                activity
                                                        .getContentResolver(),
                                                "adb_enabled",
                                                0
                                        ) != 1) {
                                            final String title = activity.getResources()
                                                    .getString(R.string.main_no_usb_debugging_title);
                                            final String body = activity.getResources()
                                                    .getString(R.string.main_no_usb_debugging_msg);
                                            final @NonNull Runnable runnable = new ActionRunnable(1, activity);
                                            dialog = ToolUtil.showDialogWithHelpLink(
                                                    activity,
                                                    title,
                                                    body,
                                                    "https://www.vendor.example/faq.php?faqId=connect_through_usb",
                                                    runnable
                                            );
                                        } else {
                                            // The port is parsed again from preferences by the
                                            // same rules as in onCreate, to tell the old-port case
                                            // apart.
                                            final SharedPreferences portPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

                                            int port;
                                            try {
                                                String portNumberStr = portPrefs.getString(
                                                        "Settings_Connection_Port_2",
                                                        "12135"
                                                );
                                                if (portNumberStr != null) {
                                                  port = Integer.parseInt(StringsKt.trim(portNumberStr)
                                                    .toString());
                                                } else {
                                                  port = 12135;
                                                }
                                            } catch (NumberFormatException exception) {
                                                activity.runOnUiThread(
                                                        new ContextActionRunnable(
                                                                activity,
                                                                0
                                                        )
                                                );
                                                port = 12135;
                                            }
                                            // A configured port of 12134 gets a port reset offer
                                            // through PortResetDialogCallback, with the same texts
                                            // as code 12134. Any other port shows the broadcast's
                                            // reason in a general error dialog.
                                            if (port != 12134) {
                                                final String title = activity.getResources()
                                                        .getString(R.string.Connection_error_general_error_title);
                                                final String body = activity.getResources()
                                                        .getString(R.string.Connection_error_with_reason_body, connectionErrorMessage);
                                                dialog = ToolUtil.showHelpDialog(
                                                        activity,
                                                        title,
                                                        body
                                                );
                                            } else {
                                                final String title = activity.getResources()
                                                        .getString(R.string.Connection_error_cannot_connect_title);
                                                final String body = activity.getResources()
                                                        .getString(R.string.Connection_error_old_port_already_in_use_body);
                                                dialog = ToolUtil.showConfirmDialog(
                                                        activity,
                                                        title,
                                                        body,
                                                        new PortResetDialogCallback(activity)
                                                );
                                            }
                                        }
                                    }
                                } else {
                                    // Codes 3 and 4 while reconnecting start
                                    // MainActivityTaskRunnable(activity, 1) on a new thread and show
                                    // nothing.
                                    if (isReconnecting) {
                                        new Thread(new MainActivityTaskRunnable(activity, 1))
                                                .start();
                                        return;
                                    }

                                    final String title = activity.getResources()
                                            .getString(R.string.Connection_error_connection_lost_title);
                                    final String body = activity.getResources()
                                            .getString(R.string.Connection_error_connection_lost_body);

                                    dialog = ToolUtil.showOkDialog(
                                            activity,
                                            title,
                                            body,
                                            new ConnectionLostDialogCallback(activity)
                                    );
                                }
                            } else {
                                // Code 1 while reconnecting starts ConnectRunnable on a new thread
                                // and shows nothing.
                                if (isReconnecting) {
                                    new Thread(new ConnectRunnable(activity)).start();
                                    return;
                                }
                                final String title = activity.getResources().getString(R.string.Connection_error_timeout_title);
                                final String body = activity.getResources().getString(R.string.Connection_error_timeout_body);
                                final @NonNull Runnable runnable = new ActivityThreadRunnable(activity);
                                dialog = ToolUtil.showDialogWithHelpLink(
                                        activity,
                                        title,
                                        body,
                                        "https://www.vendor.example/faq.php?faqId=app-cannot-connect",
                                        runnable
                                );
                            }
                            // Stored so that a later error code returns early while this dialog
                            // shows, and so that a "connected" state can close it.
                            activity.connectionDialog = dialog;
                        } else if (Objects.equals(action, "ClearAllPageInfo")) {
                            // Profile switch. Clears the cached snapshots, the titles in
                            // currentPageInfo, PageUpdater and its layout, the grid's occupancy
                            // and connector index, and the background. It then shows the switching
                            // message.
                            ButtonStateCache.cache.clear();
                            activity.currentPageInfo.title = "";

                            final String title = activity.getResources().getString(R.string.Profiles_msg_switching_profile_title);
                            final String body = activity.getResources().getString(R.string.Profiles_msg_switching_profile_body);

                            final @Nullable RelativeLayout container = activity.buttonContainer;

                            PageUpdater.pageLayout.title = "";
                            final @NonNull ButtonGrid grid = PageUpdater.buttonGrid;
                            // A fresh 15 by 15 array of false marks every cell free, whatever size
                            // the previous page used.
                            final boolean[][] occupied = new boolean[15][];
                            for (int i = 0; i < 15; i++) {
                                occupied[i] = new boolean[15];
                            }
                            grid.occupied = occupied;
                            grid.connectorIndex.clear();
                            grid.showMessage(
                                    activity,
                                    title,
                                    body,
                                    container
                            );
                            PageUpdater.renderer.resetBackground(activity);
                            // An empty pageTitle makes ACTION_UPDATE_FULL_BUTTON and
                            // ACTION_REFRESH_DEVICE ignore broadcasts that name any non-empty
                            // page, until a new page is shown.
                            PageUpdater.pageTitle = "";
                            PageUpdater.pageData = "";
                        } else if (Objects.equals(action, "ACTION_OTHER_SETTINGS")) {
                            // Background change. A blank name is passed to applyImage as the empty
                            // string. A name that ToolUtil.loadIcon finds is set on the UI thread.
                            // Any other name is queued for download with the -99,-99 pair that
                            // marks a global image.
                            final @Nullable String pageBackground = intent.getStringExtra("INCOMING_REQUEST_UPDATE_PAGE_BACKGROUND");
                            if (pageBackground != null) {
                                final @NonNull BackgroundStyler renderer = PageUpdater.renderer;
                                // The name is stored first, whichever branch follows.
                                renderer.backgroundImageName = pageBackground;
                                if (StringsKt.isBlank(pageBackground)) {
                                    renderer.applyImage(activity, "");
                                } else {
                                    final @Nullable BitmapDrawable drawable = ToolUtil.loadIcon(activity, pageBackground);
                                    if (drawable == null) {
                                        ConnectionManager.queueImageDownload(
                                                activity,
                                                new ImageDownloadData(2, pageBackground, new Point(-99, -99))
                                        );
                                    } else {
                                        activity.runOnUiThread(new BackgroundDrawableRunnable(renderer, drawable));
                                    }
                                }
                            }
                        } else if (Objects.equals(action, "ACTION_NEW_ALTERED_IMAGE")) {
                            Log.e(
                                    "TP_TEST",
                                    "Update New Altered Image"
                            );
                            final @Nullable String data = intent.getStringExtra("COMMUNICATION_RESULT_ALTERED_IMAGE_JSON");
                            if (data != null) {
                                handleAlteredIcon(
                                        activity,
                                        data
                                );
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    throw rethrow(throwable);
                }
            }
        };
    }

    /**
     * Does nothing when no dialog was ever made or it is already closed; the reference stays set.
     */
    public final void dismissProgressDialog() {
        final @Nullable Dialog progressDialog = this.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Closes any earlier dialog first, so repeated calls from refreshPage and the upgrade path
     * leave one progress dialog on screen, not a stack.
     */
    public final void showProgressDialog() {
        dismissProgressDialog();
        final @NonNull ProgressDialog progressDialog = new ProgressDialog(this, R.style.alertStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.Msg_refreshing_page));
        progressDialog.show();
        this.progressDialog = progressDialog;
    }

    /**
     * Keeps the listener in a field, so removeSystemUiVisibilityChangeListener can tell whether
     * one is attached.
     */
    public final void addSystemUiVisibilityChangeListener(View view) {
        systemUiVisibilityListener = new SystemUiVisibilityListener(this, view);
        view.setOnSystemUiVisibilityChangeListener(systemUiVisibilityListener);
    }

    /**
     * Success callback for ProviderInstaller.installIfNeededAsync; only logged.
     */
    @Override
    public final void onProviderInstalled() {
      Logger.log("System", "Network Providers present.");
    }

    /**
     * Runs only for configuration changes that the manifest declares this activity handles itself.
     * On Android O and later it refreshes with a page reset. Earlier versions redraw the container
     * and post MainActivityRefreshRunnable(this, 0) 300 ms later.
     */
    @Override
    public final void onConfigurationChanged(final @NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StringBuilder message = new StringBuilder("Main.onConfigurationChanged()");
        message.append("\n")
            .append(newConfig.keyboardHidden);
        message.append("\n")
            .append(newConfig.orientation);
        message.append("\n")
            .append(newConfig.screenLayout);
        message.append("\n")
            .append(newConfig.screenWidthDp);
        message.append("\n")
            .append(newConfig.screenHeightDp);
        Logger.log("TP_TEST", message.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log("Communication", "Calling Refresh Page after a configuration change");
            refreshPage(false);
        } else {
            final @Nullable View container = buttonContainer;
            if (container != null) {
                container.invalidate();
            }
            final @NonNull Handler handler = new Handler();
            final @NonNull Runnable runnable = new MainActivityRefreshRunnable(
                    this,
                    0
            );
            handler.postDelayed(
                    runnable,
                    300L
            );
        }
    }

	@Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Returning true shows the menu; the invalidate calls in the upgrade branch make it
        // inflate again.
        return true;
    }

    /**
     * Runs ProviderInstaller.installIfNeededAsync once after a result with request code 1, then clears the flag whether or not
     * it ran.
     */
    @Override
    public final void onPostResume() {
        super.onPostResume();
        if (pendingRefresh) {
            ProviderInstaller.installIfNeededAsync(
                this,
                this
            );
        }
        pendingRefresh = false;
    }

    /**
     * Attached on every start and removed on every stop, so the listener acts only while the
     * activity is visible.
     */
    @Override
    public final void onStart() {
        super.onStart();
        final @NonNull View decorView = getWindow().getDecorView();
        addSystemUiVisibilityChangeListener(decorView);
    }

    @Override
    public final void onStop() {
        Logger.log("TP_TEST", "onStop Called");
        final @NonNull View decorView = getWindow().getDecorView();
        removeSystemUiVisibilityChangeListener(decorView);
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.log("TP_TEST", "onWindowFocusChanged()");
        // Regaining focus re-applies full screen (MainActivityTaskRunnable(this, 0)) 100 ms later;
        // losing focus does nothing.
        if (hasFocus) {
            new Handler().postDelayed(
                    new MainActivityTaskRunnable(
                            this,
                            0
                    ),
                    100L
            );
        }
    }

    /**
     * A view with no listener from this class is left as it is.
     */
    public final void removeSystemUiVisibilityChangeListener(View view) {
        if (systemUiVisibilityListener != null) {
            view.setOnSystemUiVisibilityChangeListener(null);
            systemUiVisibilityListener = null;
        }
    }

    /**
     * Lets checked throwables leave methods that cannot declare them. At each call site T is
     * inferred as RuntimeException, and the unchecked cast does nothing at run time. The original
     * throwable is therefore thrown unwrapped, with its own type and stack trace.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
