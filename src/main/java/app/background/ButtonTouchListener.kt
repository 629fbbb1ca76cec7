/*
 * Turns touches on one TouchButton into messages on the shared connection's message queue, using
 * the grid coordinates stored in the button's view tags. On ACTION_DOWN, with no connection and no
 * connection being set up, the tap goes to a ButtonTapTracker thread and nothing is sent.
 * Otherwise a "BTND" message is queued and the touch position is saved on the button. On
 * ACTION_UP, ACTION_OUTSIDE or ACTION_CANCEL, a code-2 message is always queued; a code-0 message,
 * the press animation and the sound follow only for a tap that stayed in place. Every release also
 * resets the screensaver timer held in InAppBillingUtils, and onTouch returns false in every case.
 */
package app.background

import android.app.Activity
import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import app.billing.BillingManager
import app.billing.InAppBillingUtils
import app.connection.ConnectionManager
import app.connection.ConnectionState
import app.messages.OutgoingMessage
import app.net.connection.ConnectionHelper
import screensaver.FeedbackTimer
import app.touch.TouchButton
import app.ui.AudioPlayer
import kotlin.math.abs
import org.json.JSONObject
import rils.apps.touchportal.R

class ButtonTouchListener(
    private val button: TouchButton,
    private val grid: ButtonGrid,
    private val context: Context) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
            // Both coordinates come from view tags, and the !! throws if either tag is missing, so
            // the tags must be set before this listener gets events.
            val xTag = button.getTag(R.id.tag_button_grid_x) as Int?
            val x = xTag!!.toInt()
            val yTag = button.getTag(R.id.tag_button_grid_y) as Int?
            val y = yTag!!.toInt()
            // Position where the press started, kept on the button between events
            val touchPoint = button.pressPoint
            // Only ACTION_DOWN and the release actions below are handled; ACTION_MOVE and any
            // other action fall through to return false.
            if (event.action == MotionEvent.ACTION_DOWN) {
                Logger.log("Communication", "Pressing button at $x, $y ")   //  Logging when button is pressed
                if (grid.vibrateOnTouch) button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING) //vibrate mobile on button press
                val state = ConnectionManager.connectionState
                val isConnected = state == ConnectionState.STATE_CONNECTED
                // When a connection object exists, its connecting flag decides; only without one
                // does the authenticating state count as connecting.
                val isConnecting = ConnectionManager.connection?.connecting?.get() ?: (state == ConnectionState.STATE_AUTHENTICATING)
                val isAvailable = grid.pageName != "UNAVAILABLE"
                if (!isConnected && !isConnecting) {
                    if (context is Activity && isAvailable) {
                        // The tracker runs only for an Activity context and a page not named
                        // "UNAVAILABLE"; otherwise the tap is dropped.
                        Thread(ButtonTapTracker(context, grid, x, y)).start()
                    }

                    // Returning early skips saving the press point, so a later release measures
                    // drift from whatever point the button last stored.
                    return false
                }

                //create message json and set message values type
                val message = JSONObject()
                message.put("x",  x )
                message.put("y", y )
                val messageBuilder =
                    OutgoingMessage("BTND", ConnectionHelper.getAppIdCode(context), BillingManager.fullVersionOwned)
                messageBuilder.payload = message
                // Columns and rows are read from PageUpdater.pageLayout at the moment of the
                // press.
                val layout = PageUpdater.pageLayout
                messageBuilder.columns = layout.cols
                messageBuilder.rows = layout.rows
                val messageString = messageBuilder.build()
                ConnectionManager.connection?.messageQueue?.add(messageString)


                val currentX = event.x
                val currentY = event.y
                // This saved point is what the release branch compares the lift-off position
                // against.
                touchPoint.x = currentX
                touchPoint.y = currentY
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_OUTSIDE || event.action == MotionEvent.ACTION_CANCEL) {

                Logger.log("Communication", "Releasing button at $x, $y ")   //log button release
                //send message to touch portal about end of button touch
                var messageBuilder =
                    OutgoingMessage.Factory.create(context, x, y, 2)
                var messageString = messageBuilder.build()
                // The code-2 message is queued before the tap check, so it goes out on every
                // release, including cancelled ones.
                ConnectionManager.connection?.messageQueue?.add(messageString)
                val currentX = event.x
                val currentY = event.y
                // Example: pressed at (100, 200) and lifted at (130, 260) gives xDiff 30 and yDiff
                // 60; 60 is not below 50, so no code-0 message, animation or sound. The toInt call
                // truncates fractions.
                val xDiff = abs(touchPoint.x - currentX).toInt()
                val yDiff = abs(touchPoint.y - currentY).toInt()
                val touchLimit = 50
                //check it valid button press or not; a cancelled gesture only releases
                if (xDiff < touchLimit && yDiff < touchLimit && event.action != MotionEvent.ACTION_CANCEL) {
                    messageBuilder =
                        OutgoingMessage.Factory.create(context, x, y, 0)
                    messageString = messageBuilder.build()

                    //send button press message
                    ConnectionManager.connection?.messageQueue?.add(messageString)

                    button.playPressAnimation(grid.pressAnimation)
                    // A button whose title is null or empty must have a non-null imageFile here,
                    // or the !! throws.
                    val isNotEmpty = !button.title.isNullOrEmpty() || button.imageFile!!.isNotEmpty()

                    // Sound plays only for buttons that show a title or an image, and only once
                    // AudioPlayer reports the sound as loaded.
                    if (isNotEmpty && AudioPlayer.soundLoaded) {
                        Logger.log("Audio", "Playing audio: ${AudioPlayer.soundId}")

                        // The stream id returned by play is logged, or null when soundPool is
                        // null.
                        Logger.log("Audio", "Playing audio result: " + AudioPlayer.soundPool
                            ?.play(AudioPlayer.soundId, 1.0f, 1.0f, 0, 0, 1.0f)
                        )
                    }
                }

                //cancel previous time out
                // Every release cancels the running timer, and it is restarted only when screenSaverType
                // is not "None".
                InAppBillingUtils.screenSaverTimer?.cancel()

                // Restart the timeout timer
                val screensaverEnabled =
                    InAppBillingUtils.screenSaverType != "None"

                if (screensaverEnabled) {
                    // A new FeedbackTimer replaces the cancelled one on each release, so the
                    // timeout counts from the last release.
                    val timeout = InAppBillingUtils.timeoutMillis

                    //Set time out
                    InAppBillingUtils.screenSaverTimer = FeedbackTimer(timeout)

                    if (InAppBillingUtils.screenSaverType != "None") InAppBillingUtils.screenSaverTimer?.start()
                }
            }
            return false
    }
}
