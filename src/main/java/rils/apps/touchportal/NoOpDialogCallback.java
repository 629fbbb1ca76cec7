/*
 * Dialog callback that ignores the answer: invoke casts it to Boolean and returns Unit.INSTANCE.
 */
package rils.apps.touchportal;

import androidx.annotation.NonNull;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class NoOpDialogCallback extends Lambda
  implements Function1 {
  /**
   * One shared instance is enough, since the object holds no state.
   */
  public static final NoOpDialogCallback instance = new NoOpDialogCallback();

  public NoOpDialogCallback() {
    super(1);
  }

  @Override
  public final @NonNull Object invoke(final @NonNull Object o) {
    final boolean ok = (Boolean) o;
    return Unit.INSTANCE;
  }
}
