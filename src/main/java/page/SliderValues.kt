/*
 * A process-wide map from connector id to its last value, shared by all sliders.
 */
package page

/**
 * Last value the server sent for each connector id, replayed on sliders added later.
 */
object SliderValues {
    /**
     * JvmField exposes the map to Java as a plain static field, SliderValues.values.
     */
    @JvmField
    val values = HashMap<String, Float>()
}
