/*
 * Groups compile-time string constants in a companion object so other code can read them without
 * an instance.
 */
package com.brilano.sdk.debug

class DebuggerConst {
    companion object {

        const val VERSION = "1.1.3"
        const val DEBUGGER_UI_KEY = "brilano_debugger_ui"
        const val PLACE_STRATEGY_OBJ_KEY = "brilano_debug_place_strategy_obj"

    }
}
