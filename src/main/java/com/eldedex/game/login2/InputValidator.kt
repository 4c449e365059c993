package com.eldedex.game.login2

import android.util.Patterns

/** The input rules of the account screens. */
class InputValidator {
    companion object {
        fun isValidEmail(email: String?): Boolean =
            !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

        /** 6 to 20 characters, no spaces. */
        fun isValidPassword(password: String?): Boolean =
            password != null && password.length in 6..20 && password.none { it.isWhitespace() }

        /** The 6 digits the server sends. */
        fun isValidCode(code: String?): Boolean =
            code != null && code.length == 6 && code.all { it in '0'..'9' }
    }
}
