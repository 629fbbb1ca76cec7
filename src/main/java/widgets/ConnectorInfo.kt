package widgets

import org.json.JSONObject

/**
 * One connector of a slider: its id, the value range it maps onto 0..100, and an optional
 * adjustment type with its data.
 */
class ConnectorInfo(
    @JvmField val connectorId: String,
    @JvmField val minValue: Float,
    @JvmField val maxValue: Float,
    @JvmField val adjustmentType: String,
    @JvmField val mobileSideData: JSONObject
)
