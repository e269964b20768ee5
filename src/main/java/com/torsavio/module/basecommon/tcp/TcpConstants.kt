/*
 * Holds the TCP error codes as constants on the companion of a nested interface, referenced as
 * TcpConstants.ErrorCodes.CODE_…, where the _NIO constants are the negatives of 101–104.
 */
package com.torsavio.module.basecommon.tcp

class TcpConstants {

    interface ErrorCodes {
        companion object HOLDER {
            const val CODE_999 = -999

            const val CODE_102 = 102
            const val CODE_103 = 103
            const val CODE_104 = 104
            const val CODE_101 = 101
            const val CODE_106 = -106
            const val CODE_105 = -105

            const val CODE_103_NIO = -103
            const val CODE_101_NIO = -101
            const val CODE_102_NIO = -102

            const val CODE_104_NIO = -104
        }
    }


}
