/*
 * A single process-wide map from page title to that page's last PageSnapShot. Storing a title
 * again replaces the earlier snapshot.
 */
package app.snapshot

/**
 * Snapshots of the pages left behind, keyed by page title.
 */
object ButtonStateCache {
    @JvmField
    val cache = HashMap<String, PageSnapShot>()

    @JvmStatic
    fun store(title: String, snapShot: PageSnapShot) {
        // Put into the map as given, without copying the snapshot.
        cache[title] = snapShot
    }

    /** State of the control at (x, y) of the page, keyed like PageSnapShot as y * 100 + x. */
    @JvmStatic
    fun getState(x: Int, y: Int, page: String): ButtonState? = cache[page]?.buttons?.get(y * 100 + x)
}
