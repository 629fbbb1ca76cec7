/*
 * A deprecated, empty final subclass that adds nothing to BaseCompatActivity.
 */
package app.compat;

import app.compat.activity.BaseCompatActivity;

@Deprecated
public final class LegacyCompatActivity extends BaseCompatActivity {}
