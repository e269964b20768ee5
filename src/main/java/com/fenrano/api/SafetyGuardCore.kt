package com.fenrano.api

import android.content.Context
import com.torsavio.safetyguard.api.SafetyGuardManager

/**
 * The safety guard's session: who uses it (role), the access token and the guarded order.
 */
class SafetyGuardCore private constructor() {

    /** SafetyGuardManager.ROLE_PASSENGER or ROLE_DRIVER; ROLE_NONE until init. */
    var role = ROLE_NONE
        private set
    var token: String? = null
    var orderId: String? = null
        private set

    /** Throws for a role other than passenger or driver, keeping the previous session. */
    fun init(context: Context, role: Int, token: String?, orderId: String?) {
        require(role == SafetyGuardManager.ROLE_PASSENGER || role == SafetyGuardManager.ROLE_DRIVER) {
            "Role is wrong!"
        }
        this.role = role
        this.token = token
        this.orderId = orderId
    }

    companion object {
        const val ROLE_NONE = -1
        private val instance = SafetyGuardCore()

        @JvmStatic
        fun getInstance() = instance
    }
}
