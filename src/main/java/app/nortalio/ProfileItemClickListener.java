/*
 * Opens an edit dialog when a profile row is tapped. It reuses the add-profile layout and fills
 * its fields from the tapped profile. Its delete and save buttons go to DeleteProfileListener and
 * EditProfileListener, which act on the position and profile object captured here, while cancel
 * only closes the dialog.
 */
package app.nortalio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

import rils.apps.touchportal.R;
import rils.apps.touchportal.nortalio.NortaLioActivity;

public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {

        public final NortaLioActivity activity;

        public ProfileItemClickListener(NortaLioActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ConnectionProfile selectedProfile = activity.profiles.get(position);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_profile, null);
            EditText nameEditText = dialogView.findViewById(R.id.editTextName);
            EditText ipEditText = dialogView.findViewById(R.id.editTextIp);
            EditText portEditText = dialogView.findViewById(R.id.editTextPort);
            Spinner connectionTypeSpinner = dialogView.findViewById(R.id.spinnerConnectionType);
            nameEditText.setText(selectedProfile.name);
            ipEditText.setText(selectedProfile.ip);
            // The port is shown as decimal text, so a profile saved with port 0 after bad input
            // shows 0.
            portEditText.setText(String.valueOf(selectedProfile.port));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_dialog_layout, new String[]{"WiFi", "USB"});
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            connectionTypeSpinner.setAdapter(adapter);
            // This array must list the same strings in the same order as the adapter's array,
            // because the index found here is used as the spinner position.
            String[] allItems = new String[]{"WiFi", "USB"};
            String selectedItem = selectedProfile.connectionType;
            // The match is exact and case-sensitive: WiFi gives 0 and USB gives 1, while any other
            // stored value leaves -1.
            int selectionIndex = -1;
            for (int index = 0; index < allItems.length; ++index) {
                if (Objects.equals(selectedItem, allItems[index])) {
                    selectionIndex = index;
                    break;
                }
            }
            connectionTypeSpinner.setSelection(selectionIndex);
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.DialogTheme);
            dialog.setView(dialogView);
            dialog.setTitle(activity.getString(R.string.NortaLio_popup_edit_profile_title));
            dialog.setNeutralButton(activity.getString(R.string.delete),
                    new DeleteProfileListener(activity, position));
            dialog.setPositiveButton(activity.getString(R.string.save),
                    new EditProfileListener(selectedProfile, nameEditText, ipEditText, portEditText, connectionTypeSpinner, activity));
            dialog.setNegativeButton(activity.getString(R.string.cancel), null);
            Dialog dialogInstance = dialog.create();
            // The show listener is attached before show() so that it runs when this dialog
            // appears.
            dialogInstance.setOnShowListener(new ConnectionDialogShowListener(activity));
            dialogInstance.show();
        }
    }
