package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

suspend fun GetIpInfo(call: i_2, result: j_2.d_2) {
    // A non-String or null argument throws; the SDK result is passed straight through.
    result.success(Selvefen.getIpInfo(call.b as String))
}
