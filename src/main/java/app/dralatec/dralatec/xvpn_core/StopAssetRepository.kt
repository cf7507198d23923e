package app.dralatec.dralatec.xvpn_core

import ie.j_2
import selvefen.Selvefen

class StopAssetRepository(private val result: j_2.d_2) {
    operator fun invoke() {
        Selvefen.assetRepositoryStop()
        // success(true) is reached only if assetRepositoryStop returns without throwing.
        result.success(true)
    }
}
