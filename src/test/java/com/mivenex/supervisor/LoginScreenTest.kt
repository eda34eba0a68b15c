/*
 * Checks, under Robolectric on a fixed phone-sized screen, that MainActivity opens on the login
 * form and enables Sign In only once both fields hold text, filling User ID first and Password
 * second.
 */
package com.mivenex.supervisor

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginScreenTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the compose rule at order 1
     * launches MainActivity.
     */
    @get:Rule(order = 0)
    val fresh = FreshViewModelFactoryRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnLoginWithSignInDisabledUntilBothFieldsAreFilled() {
        rule.onNodeWithText("Sign In").assertIsNotEnabled()
        rule.onNodeWithText("User ID").performTextInput("sup1")
        rule.onNodeWithText("Sign In").assertIsNotEnabled()
        rule.onNodeWithText("Password").performTextInput("secret")
        rule.onNodeWithText("Sign In").assertIsEnabled()
    }
}
