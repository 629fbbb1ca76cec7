package base;

import android.app.Application;

/**
 * Base of TouchPortalApplication: the plain Android Application.
 */
public class BaseApplication extends Application {
}
