package com.dalvaza.installer.utils

import android.app.Application
import android.util.Base64
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The application class joins the build with its screens; until then this runs on a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JWTUtilTest {

    private fun token(exp: Long): String {
        val body = Base64.encodeToString("{\"exp\":$exp}".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        return "header.$body.signature"
    }

    @Test
    fun tokenExpiresAtItsExpClaim() {
        val now = System.currentTimeMillis() / 1000
        assertFalse(JWTUtil.isAuthTokenExpired(token(now + 3600)))
        assertTrue(JWTUtil.isAuthTokenExpired(token(now - 1)))
        assertTrue(JWTUtil.isAuthTokenExpired("not-a-token"))
    }
}
