package rils.apps.touchportal;

import androidx.annotation.NonNull;

import e6.f_2;

import k6.a_2;

import l6.b_2;

/**
 * Shared no-op dialog callback; o must be a non-null Boolean and is ignored.
 */
public final class NoOpDialogCallback extends b_2
  implements a_2 {
  public static final NoOpDialogCallback instance = new NoOpDialogCallback();

  @Override
  public final @NonNull Object b(final @NonNull Object o) {
    final boolean ok = (Boolean) o;
    return f_2.a;
  }
}
