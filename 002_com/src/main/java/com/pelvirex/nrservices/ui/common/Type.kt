/*
 * Defines four text styles and assigns them to the bodyLarge, bodyMedium, bodySmall and
 * labelMedium roles of the Typography that the theme installs and the style helpers copy. The
 * three body styles differ only in font size, at 18, 16 and 14 sp, over a shared 20 sp line
 * height.
 */
package com.pelvirex.nrservices.ui.common

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val typography: Typography
    @Composable
    get() {
        val bodyTextStyle = TextStyle(
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
            letterSpacing = .25.sp
        )

        val bodyTextStyleLow = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
            letterSpacing = .25.sp
        )


        val bodyTextStyleSmall = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
            letterSpacing = .25.sp
        )

        val labelTextStyle = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 16.sp,
            letterSpacing = .5.sp
        )

        // Roles not passed here keep the Typography defaults, so only these four follow the app's
        // sizes.
        return Typography(
            bodyLarge = bodyTextStyle,
            bodyMedium = bodyTextStyleLow,
            bodySmall = bodyTextStyleSmall,
            labelMedium = labelTextStyle
        )
    }
