package app.renvoto.xvpn_core

/**
 * error code
 */
enum class VpnError (val value:Int) {
    /**
     * The explicit value, not the ordinal, is the code, so reordering entries is safe.
     */
    NO_ERROR(0),
    CONFIG_ERROR(1), // config error
    SERVICE_ERROR(2), // service error
    MEASURE_ERROR(3), // connection measure error
    MEASURE_ABORT(4) // measure service retry abort
}
