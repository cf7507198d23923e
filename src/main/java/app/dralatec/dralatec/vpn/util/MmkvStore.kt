package app.dralatec.dralatec.vpn.util

import android.content.Context
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

object MmkvStore {
    private lateinit var _mmkv: MMKV

    // Initializes MMKV on demand when it has not been set up in this process yet
    @JvmStatic
    fun getMmkv(): MMKV{
        // An empty root dir means MMKV is not initialized in this process; otherwise _mmkv must
        // already be set by init.
        if(MMKV.getRootDir().isNullOrEmpty()) {
            MMKV.initialize(com.blankj.utilcode.util.Utils.getApp())
            // Multi-process mode lets every process of the app share this store.
            _mmkv = MMKV.mmkvWithID("xvpn_core_mmkv", MMKV.MULTI_PROCESS_MODE)
        }
        return _mmkv
    }

    @JvmStatic
    fun init(context: Context){
        MMKV.initialize(context)
        _mmkv = MMKV.mmkvWithID("xvpn_core_mmkv", MMKV.MULTI_PROCESS_MODE)
    }

    fun runWithTimeout(
        time: Long,
        timeoutMethod: suspend () -> Unit,
        finishMethod: suspend () -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // Not a child of this launch, so its failure is only rethrown by await and caught.
            val function = async(SupervisorJob()) { timeoutMethod() }

            // A timeout ends the wait with null instead of cancelling this launch.
            withTimeoutOrNull(time) {
                try {
                    function.await()
                } catch (e: Exception) {
                }
            }
            // Timed work that outlasts the time is cancelled, as before.
            function.cancel()
            finishMethod()
        }
    }

    fun launchWithPromise(
        promise:  (suspend (Exception)-> Unit)? = null,
        method: suspend () -> Unit
    ) {
        // A new unowned scope per call; exceptions are passed to promise or dropped when it is
        // null.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                method()
            } catch (e: Exception) {
                promise?.invoke(e)
            }
        }
    }
}
