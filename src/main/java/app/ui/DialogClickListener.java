/*
 * A click handler whose branch casts the host to the concrete activity that branch needs. The
 * purchase branch reads the upgrade info from the activity and checks its SKU against the static
 * ownership flags in BillingManager. It then either asks for confirmation through ToolUtil or
 * launches the purchase flow at once. The profile branch builds an add-profile dialog, prefills
 * the IP from ToolUtil.getWifiIpAddress plus a fixed port, and gives the input views to
 * AddProfileListener for the Add button.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import rils.apps.touchportal.InappProductDetailsActivity;
import rils.apps.touchportal.R;
import rils.apps.touchportal.nortalio.NortaLioActivity;

import app.billing.BillingManager;
import app.billing.UpgradeInfo;
import app.nortalio.AddProfileListener;

/**
 * Kind 0 starts a purchase from an InappProductDetailsActivity. Any other kind opens the
 * add-profile dialog on a NortaLioActivity.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity host;

    public DialogClickListener(AppCompatActivity host, int kind){
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch(this.kind) {
            case 0: {
                InappProductDetailsActivity activity = (InappProductDetailsActivity)this.host;

                UpgradeInfo ui = activity.upgradeInfo;

                // With no upgrade info, or an info without a SKU, the click does nothing.
                if (ui != null) {
                    String sku = ui.sku;

                    if (sku != null) {
                        // Starts false and only ever turns true, so one matching marker is enough
                        // and further matches change nothing.
                        boolean owned = false;

                        // A value pack counts as partially owned when it contains an upgrade that is already owned
                        if (sku.contains("custom_inapp_tp_")) {
                            // Each marker is checked on its own. A SKU holding both _aa_ and _cc_,
                            // with only the multi-device upgrade owned, still sets owned through
                            // the _cc_ check.
                            if (sku.contains("_aa_") && BillingManager.fullVersionOwned) {
                                owned = true;
                            }

                            if (sku.contains("_bb_") && BillingManager.iconEditorUpgradeOwned) {
                                owned = true;
                            }

                            if (sku.contains("_cc_") && BillingManager.upgradeMultipleDevicesOwned) {
                                owned = true;
                            }

                            if (sku.contains("_dd_") && BillingManager.edgeUpgradeOwned) {
                                owned = true;
                            }

                            if (sku.contains("_ee_") && BillingManager.rgbUpgradeOwned) {
                                owned = true;
                            }

                            if (sku.contains("_ff_") && BillingManager.retroSciFiUpgradeOwned) {
                                owned = true;
                            }
                        }

                        // Partial ownership only adds a confirm step.
                        // ProductPurchaseConfirmListener receives the SKU and the activity for the
                        // confirm action.
                        if (owned) {
                            String title2 = activity.getString(R.string.InApp_ValuePack_partially_owned_title);
                            String msg = activity.getString(R.string.InApp_ValuePack_partially_owned_body);
                            ToolUtil.INSTANCE.showConfirmDialog(activity, title2, msg, new ProductPurchaseConfirmListener(sku, activity));
                        } else {
                            // A SKU without the value-pack prefix never sets owned, so it always
                            // goes straight to the purchase flow.
                            BillingManager.launchPurchaseFlow(activity, sku);
                        }
                    }
                }

                break;
            }
            default: {
                NortaLioActivity activity = (NortaLioActivity)this.host;

                // Inflated with no parent, because the dialog supplies the container through
                // setView.
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_add_profile, null);
                EditText editTextName = (EditText)view.findViewById(R.id.editTextName);
                EditText editTextIp = (EditText)view.findViewById(R.id.editTextIp);
                EditText editTextPort = (EditText)view.findViewById(R.id.editTextPort);
                Spinner spinnerConnectionType = (Spinner)view.findViewById(R.id.spinnerConnectionType);
                String ipAddress = ToolUtil.getWifiIpAddress(activity);

                // Without an address, the IP field is left empty.
                if (ipAddress != null) {
                    // Prefill the IP field with this device's address up to its last dot
                    String prefix = ipAddress.substring(0, ipAddress.lastIndexOf("."));

                    if (editTextIp != null) {
                        // A device address of the form a.b.c.d becomes "a.b.c." here, so the user
                        // only types the last number.
                        editTextIp.setText(prefix + ".");
                    }
                }

                // Fixed default port, which the user can overwrite.
                editTextPort.setText("12135");
                // Spinner position 0 is WiFi and position 1 is USB. The spinner itself goes to
                // AddProfileListener, so this order is what the listener sees.
                String[] connTypes = new String[]{"WiFi", "USB"};
                ArrayAdapter adpt = new ArrayAdapter(activity, R.layout.spinner_dialog_layout, connTypes);
                adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerConnectionType.setAdapter(adpt);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.DialogTheme);
                alertDialog.setView(view);
                alertDialog.setTitle(activity.getString(R.string.NortaLio_popup_add_profile_title));
                // The Add label is a literal string, unlike the localized title and Cancel text.
                alertDialog.setPositiveButton("Add", new AddProfileListener(editTextName, editTextIp, editTextPort, spinnerConnectionType, activity));
                // A null listener means Cancel only dismisses the dialog.
                alertDialog.setNegativeButton(activity.getString(R.string.cancel), null);
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }
        }

    }
}
