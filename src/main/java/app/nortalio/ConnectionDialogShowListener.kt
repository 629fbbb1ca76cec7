/*
 * Colours the neutral button of an AlertDialog errorRed when the dialog is shown; the dialog must
 * be an androidx AlertDialog, or the cast throws.
 */
package app.nortalio

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import rils.apps.touchportal.R
import rils.apps.touchportal.nortalio.NortaLioActivity

class ConnectionDialogShowListener(private val context: NortaLioActivity) : DialogInterface.OnShowListener{
    override fun onShow(dialogInterface: DialogInterface?) {
        (dialogInterface as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, R.color.errorRed))
    }

}
