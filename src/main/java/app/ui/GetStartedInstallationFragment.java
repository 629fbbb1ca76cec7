/*
 * Shows a two-step introduction by swapping the text of one title view and one body view by step
 * index. onCreateView inflates the layout and keeps both text views, then onViewCreated wires the
 * next and previous buttons, fills the step list and shows the step at currentStep. showStep reads
 * steps by that index, so currentStep must stay within the list; the click listener classes
 * receive this fragment to act on it. onAttach requires the host context to implement Callbacks,
 * and onDetach clears it again.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import rils.apps.touchportal.R;
import kotlin.jvm.internal.Intrinsics;

public final class GetStartedInstallationFragment extends Fragment {
    /**
     * Filled in onViewCreated: index 0 is the installation step and index 1 the burn-in messages
     * step.
     */
    public final ArrayList<Step> steps;
    public Callbacks callbacks;
    public TextView titleView;
    public TextView bodyView;
    /**
     * Index into steps read by showStep; it starts at 0, and a value outside the list makes
     * steps.get throw IndexOutOfBoundsException.
     */
    public int currentStep;

    public interface Callbacks {
        void onNextClicked();

        void onPreviousClicked();
    }

    /**
     * Sets both text views from the step at currentStep, skipping any view that is still null, as
     * before onCreateView has run.
     */
    public final void showStep() {
        final TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setText(steps.get(this.currentStep).title);
        }
        final TextView bodyView = this.bodyView;
        if (bodyView != null) {
            bodyView.setText(steps.get(this.currentStep).body);
        }
        // On the second step this warns when Wi-Fi is off. It does nothing if getActivity() returns null.
        if (currentStep == 1) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (!ToolUtil.isWifiConnected(activity)) {
                ToolUtil.showMessageDialog(activity, activity.getResources().getString(R.string.main_no_wifi_is_on_title), activity.getResources().getString(R.string.main_no_wifi_is_on_body));
            }
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        ((Button) view.findViewById(R.id.Btn_GetStared_Installation_next)).setOnClickListener(new NavigationClickListener(0, this));
        ((Button) view.findViewById(R.id.Btn_GetStared_Installation_previous)).setOnClickListener(new PreviousClickListener(this));
        // Both steps must be in the list before showStep runs, because it reads
        // steps.get(currentStep).
        final ArrayList<Step> steps = this.steps;
        final String installationTitle = this.getString(R.string.GetStarted_Installation_title);
        final String installationBody = this.getString(R.string.GetStarted_Installation_body);
        steps.add(new Step(installationTitle, installationBody));
        final String burnInTitle = this.getString(R.string.GetStarted_Messages_burnin_title);
        final String burnInBody = this.getString(R.string.GetStarted_Messages_burnin_body);
        steps.add(new Step(burnInTitle, burnInBody));
        this.showStep();
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        final View inflate = layoutInflater.inflate(R.layout.fragment_get_started_installation, viewGroup, false);
        titleView = (TextView) inflate.findViewById(R.id.GetStarted_Installation_title_textview);
        bodyView = (TextView) inflate.findViewById(R.id.GetStarted_Installation_title_body_textview);
        return inflate;
    }

    @Override
    public final void onAttach(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // A host that does not implement Callbacks fails here with a RuntimeException at attach
        // time, not later on a click.
        if (context instanceof Callbacks) {
            callbacks = (Callbacks)context;
        }
        else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    public GetStartedInstallationFragment() {
        super();
        steps = new ArrayList<>();
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Dropping the reference means the detached host is no longer held by this fragment.
        callbacks = null;
    }

    /**
     * One page of the introduction, a title string and a body string fixed at construction.
     */
    public final class Step {
        public Step(final String title, final String body) {
            super();
            this.title = title;
            this.body = body;
        }

        public final String title;
        public final String body;
    }
}
