/*
 * Runs the wizard as a chain of fragments in one container, where each callback swaps in the next
 * page. onNext leads to the installation steps, onNextClicked to the scan, and onScanComplete to
 * address entry. onPreviousClicked, onRetry and onBack step back to an earlier page. The first
 * reported address is saved on a new thread and the activity returns RESULT_OK; onCancel returns
 * RESULT_CANCELED.
 */
package rils.apps.touchportal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.GetStartedInstallationFragment;
import app.ui.GetStartedIntroFragment;
import app.ui.GetStartedIpFragment;
import app.ui.SaveConnectionRunnable;
import app.ui.SaveIpRunnable;
import app.ui.ScanningFragment;

/**
 * First-run wizard, started for result 1043 by MainActivity and by Settings: intro, installation
 * steps, a scan of the Wi-Fi network for the server, or the address typed by hand. The chosen
 * address is saved and connected to on a thread, and the wizard ends with RESULT_OK.
 */
public final class GetStartedActivity extends AppCompatActivity implements
        GetStartedIntroFragment.GetStartedIntroListener,
        GetStartedInstallationFragment.Callbacks,
        ScanningFragment.OnFragmentInteractionListener,
        GetStartedIpFragment.GetStartedIpListener {

    /** Set by the first address reported; the scan reports a found server again on Finish. */
    public boolean saved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        // On recreation the fragment manager restores the page that was shown, so the intro is
        // added only on a first start.
        if (savedInstanceState == null) {
            show(new GetStartedIntroFragment());
        }
    }

    private void show(Fragment page) {
        // replace drops whatever page is in the container, so only one page is attached at a time.
        // Nothing goes on a back stack, so the system back key finishes the wizard.
        getSupportFragmentManager().beginTransaction().replace(R.id.get_started_container, page).commit();
    }

    @Override
    public void onNext() {
        show(new GetStartedInstallationFragment());
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onNextClicked() {
        show(new ScanningFragment());
    }

    @Override
    public void onPreviousClicked() {
        show(new GetStartedIntroFragment());
    }

    @Override
    public void onRetry() {
        show(new ScanningFragment());
    }

    @Override
    public void onScanComplete() {
        show(new GetStartedIpFragment());
    }

    @Override
    public void onBack() {
        show(new ScanningFragment());
    }

    @Override
    public void onIpSelected(String ip) {
        // An empty or null address leaves the flag unset, so a later valid report can still be
        // saved.
        if (saved || ip == null || ip.isEmpty()) {
            return;
        }
        saved = true;
        // A server from the scan is saved by SaveConnectionRunnable, a typed address by SaveIpRunnable.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.get_started_container);
        // The save runs on its own thread, so finish() below does not wait for it.
        new Thread(page instanceof ScanningFragment ? new SaveConnectionRunnable(this, ip) : new SaveIpRunnable(this, ip)).start();
        // The result has to be set before finish() for the caller to receive it.
        setResult(RESULT_OK);
        finish();
    }
}
