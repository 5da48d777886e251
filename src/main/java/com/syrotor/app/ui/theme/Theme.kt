/*
 * Defines the app's brand colours and builds a dark and a light Material 3 colour scheme from
 * them. SyroTorTheme wraps content in MaterialTheme with one of those schemes and
 * WillterTypography. It picks the scheme from darkTheme, which defaults to the system dark-mode
 * setting, so callers only need to pass content unless they want to force a mode.
 */
package com.syrotor.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Paleta Willter World
val WillterBlue        = Color(0xFF1565C0)   // Azul principal
val WillterBlueDark    = Color(0xFF003C8F)
val WillterBlueLight   = Color(0xFF5E92F3)
val WillterAccent      = Color(0xFF00B0FF)   // Ciano tech
val WillterGold        = Color(0xFFFFB300)
val WillterDark        = Color(0xFF121212)   // Background escuro
val WillterSurface     = Color(0xFF1E1E2E)
val WillterSurface2    = Color(0xFF2A2A3E)
val WillterOnSurface   = Color(0xFFE0E0F0)
val WillterError       = Color(0xFFCF6679)

/**
 * The dark scheme uses the lighter blue as primary so it stands out on the near-black background.
 * Roles not listed keep the darkColorScheme defaults.
 */
private val DarkColorScheme: ColorScheme = darkColorScheme(
    primary            = WillterBlueLight,
    onPrimary          = Color.White,
    primaryContainer   = WillterBlueDark,
    secondary          = WillterAccent,
    onSecondary        = Color.Black,
    tertiary           = WillterGold,
    background         = WillterDark,
    onBackground       = WillterOnSurface,
    surface            = WillterSurface,
    onSurface          = WillterOnSurface,
    surfaceVariant     = WillterSurface2,
    error              = WillterError
)

/**
 * This scheme sets no surfaceVariant, so that role keeps the lightColorScheme default instead of a
 * brand colour.
 */
private val LightColorScheme: ColorScheme = lightColorScheme(
    primary            = WillterBlue,
    onPrimary          = Color.White,
    primaryContainer   = WillterBlueLight,
    secondary          = WillterAccent,
    onSecondary        = Color.Black,
    tertiary           = WillterGold,
    background         = Color(0xFFF5F5F5),
    onBackground       = Color(0xFF1C1B1F),
    surface            = Color.White,
    onSurface          = Color(0xFF1C1B1F),
    error              = Color(0xFFB00020)
)

@Composable
fun SyroTorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // With the default argument, a change in the system dark setting selects the other scheme, and
    // every Material component below picks up the new colours.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography  = WillterTypography,
        content     = content
    )
}
