/*
 * Runs one of two jobs, chosen by the constructor. Mode 0 is a timeout guard: it cancels an
 * unfinished Future and then runs an optional follow-up. Mode 1 finishes a sign-in: it checks the
 * response and the resolved account, then either reports failure or gives the account accessor and
 * scopes to the SignInClient. The untyped fields first and second are cast in run according to
 * mode, so they must stay paired as each constructor stores them. Each return path in mode 1
 * releases the coordinator's helper.
 */
package billing.task;

import account.AccountAccessor;
import account.AccountAccessorProxy;
import account.ResolveAccountResponse;
import account.ResolveUtils;

import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.play_billing.v;

import common.ConnectionResult;

import coordinator.SignInCallback;
import coordinator.SignInClient;
import coordinator.SignInCoordinator;

import logging.ApiLogger;

import signin.SignInResponse;

import java.util.Set;
import java.util.concurrent.Future;

/** Either cancels a billing task that runs too long, or completes a sign-in with its response. */
public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    /**
     * The runnable may be null, and then a timeout only cancels the future.
     */
    public DispatchRunnable(Future future, Runnable runnable) {
        this.mode = 0;
        this.second = future;
        this.first = runnable;
    }

    public DispatchRunnable(SignInCoordinator coordinator, SignInResponse signInResponse) {
        this.mode = 1;
        this.first = coordinator;
        this.second = signInResponse;
    }

    @Override
    public final void run() {
        boolean succeeded = true;
        int mode = this.mode;
        Object first = this.first;
        Object second = this.second;
        // Any mode other than 0 takes the sign-in branch, and the constructors only ever set 0 or
        // 1.
        switch (mode) {
            case 0:
                Future future = (Future) second;
                Runnable runnable = (Runnable) first;
                // If the task already finished or was cancelled, the guard does nothing, so it
                // only acts when it fires before completion.
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    v.e("BillingClient", "Async task is taking too long, cancel it!");
                    // The follow-up runs only after a cancellation, which makes it the on-timeout
                    // action.
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            default:
                SignInCoordinator signInCoordinator = (SignInCoordinator) first;
                SignInResponse signInResponse = (SignInResponse) second;
                ApiLogger ignoredLogger = SignInCoordinator.apiLogger;
                ConnectionResult connectionResult = signInResponse.connectionResult;
                // Only errorCode 0 counts as success; any other code goes straight to onFailure
                // with that same result.
                if (!(connectionResult.errorCode == 0)) {
                    succeeded = false;
                }
                if (succeeded) {
                    ResolveAccountResponse resolveAccountResponse = signInResponse.resolveAccountResponse;
                    ResolveUtils.validate(resolveAccountResponse);
                    // Sign-in can succeed while account resolution fails, so the resolved
                    // account's own result is checked separately.
                    connectionResult = resolveAccountResponse.result;
                    if (connectionResult.errorCode != 0) {
                        String description = String.valueOf(connectionResult);
                        // The capacity 48 matches the length of the fixed prefix, so the builder
                        // needs no resizing for the description.
                        Log.wtf("SignInCoordinator", new StringBuilder(48 + description.length()).append("Sign-in succeeded with resolve account failure: ").append(description).toString(), new Exception());
                        ((SignInClient) signInCoordinator.callback).onFailure(connectionResult);
                        signInCoordinator.helper.release();
                        return;
                    }
                    SignInCallback signInCallback = signInCoordinator.callback;
                    IBinder binder = resolveAccountResponse.binder;
                    AccountAccessor accountAccessor = null;
                    if (binder != null) {
                        int ignoredCode = AccountAccessor.Stub.code;
                        // An object in the same process is used directly; otherwise the binder is
                        // wrapped in a proxy.
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        accountAccessor = localInterface instanceof AccountAccessor ? (AccountAccessor) localInterface : new AccountAccessorProxy(binder);
                    }
                    SignInClient signInClient = (SignInClient) signInCallback;
                    Set<Scope> scopes;
                    // A missing accessor or missing scopes both end in failure with
                    // ConnectionResult(4).
                    if (accountAccessor == null || (scopes = signInCoordinator.scopes) == null) {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        signInClient.onFailure(new ConnectionResult(4));
                    } else {
                        signInClient.accountAccessor = accountAccessor;
                        signInClient.scopes = scopes;
                        // The accessor and scopes are always stored on the client, but
                        // resolveAccount is called right away only when it is already connected.
                        if (signInClient.connected) {
                            signInClient.apiClient.resolveAccount(accountAccessor, scopes);
                        }
                    }
                    signInCoordinator.helper.release();
                    return;
                }
                ((SignInClient) signInCoordinator.callback).onFailure(connectionResult);
                signInCoordinator.helper.release();
                return;
        }
    }
}
