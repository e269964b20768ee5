package com.fenrano.api

import com.torsavio.safetyguard.api.ParametersCallback
import com.torsavio.safetyguard.api.SceneEventListener

interface GuardContract {

    /** The view that hosts a guard: what the guard reads from it and asks of it. */
    interface GuardHost {
        fun getParametersCallback(): ParametersCallback?
        fun getSceneEventListener(): SceneEventListener?
        fun setGuardEnabled(enabled: Boolean)
        fun isDragging(): Boolean
    }
}
