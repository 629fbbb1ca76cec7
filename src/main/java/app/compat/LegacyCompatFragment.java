/*
 * A deprecated, empty final subclass that adds nothing to BaseCompatFragment.
 */
package app.compat;

import app.compat.fragment.BaseCompatFragment;

@Deprecated
public final class LegacyCompatFragment extends BaseCompatFragment {}
