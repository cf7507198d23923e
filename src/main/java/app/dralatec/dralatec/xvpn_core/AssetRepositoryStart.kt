package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

suspend fun AssetRepositoryStart(call: i_2, result: j_2.d_2) {
    // A non-String argument throws before the start; true follows only a normal return.
    Selvefen.assetRepositoryStart(call.b as String)
    result.success(true)
}
