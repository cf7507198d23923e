package app.dralatec.dralatec.xvpn_core

import ie.j_2
import selvefen.Selvefen

class GetApiCallLoggerStats(private val result: j_2.d_2) {
    /**
     * An SDK exception propagates here, so success is then never called.
     */
    operator fun invoke() {
        val stats = Selvefen.apiCallLoggerGetStats()
        result.success(stats)
    }
}
