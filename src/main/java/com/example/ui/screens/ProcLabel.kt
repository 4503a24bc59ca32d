/*
 * Draws a fixed amber badge showing "Proc" or its Persian string. It uses the same padding, weight
 * and label style as LevelNumberLabel, but has no lock state. Being private, it can be called only
 * from inside this file.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AccentAmber

@Composable
private fun ProcLabel(isFa: Boolean) {
    Text(
        text = if (isFa) "رویه‌ای" else "Proc",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = AccentAmber,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}
