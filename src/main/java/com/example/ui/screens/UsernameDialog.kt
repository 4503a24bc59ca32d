/*
 * Shows a modal dialog that either registers a new player under a chosen name with a freshly made
 * four-digit PIN, or restores an earlier account from a name and PIN the player types. A two-tab
 * header flips isRestoreMode, which swaps an editable PIN field for a read-only PIN card and
 * changes the confirm label. All local state is held with remember, so it survives recomposition
 * but starts over when the dialog leaves composition. On confirm, the name always goes through
 * UsernameValidator first. Only a Success result reaches onConfirm or onRestore, and an Error puts
 * its message under the fields.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.AppLanguage
import com.example.data.local.GameSettings
import com.example.util.UsernameValidator
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.TextOnDarkSecondary
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

/**
 * onConfirm receives the validated name and a PIN. onRestore receives the name, the PIN and a
 * completion callback taking a success flag and a message to show. When onRestore is null, restore
 * mode falls back to onConfirm. onDismiss runs on an outside dismiss request and after a
 * successful restore.
 */
@Composable
fun UsernameDialog(
    settings: GameSettings,
    onConfirm: (String, String) -> Unit,
    onRestore: ((String, String, (Boolean, String) -> Unit) -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    // Chooses between the Persian and English text for every label, hint, toast and local error
    // message below.
    val isFa = settings.language == AppLanguage.FA
    val context = LocalContext.current
    var isRestoreMode by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    // The stored name "Player" counts as unset, so the field starts empty instead of prefilled
    // with it. Any other stored name, such as "Shadow", appears ready to edit.
    var username by remember { mutableStateOf(if (settings.username == "Player") "" else settings.username) }
    // The restore field starts with the stored PIN as is. The digit filter in its onValueChange
    // applies only to later edits.
    var userPin by remember { mutableStateOf(settings.userPin) }
    // Null means no error. A non-null value puts the name field in its error state and shows the
    // text at the bottom. It is cleared by switching tabs and by any edit to either field.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Generate random 4-digit PIN on mount if not setup yet
    val generatedPin = remember { if (settings.userPin.isNotBlank()) settings.userPin else (1000..9999).random(SecureRandom().asKotlinRandom()).toString() }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Column {
                Text(
                    text = if (isFa) "حساب کاربری بازیکن زوپو" else "ZOPO Player Account",
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(10.dp))
                
                // Custom tabs (New/Restore)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFF1E293B))
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The selected tab gets a coral fill and a white label. Clicking it also
                    // clears errorMessage, so an error from one mode does not carry over to the
                    // other.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (!isRestoreMode) AccentCoral else Color.Transparent)
                            .clickable { isRestoreMode = false; errorMessage = null }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = if (isFa) "ثبت نام جدید" else "New Player",
                            color = if (!isRestoreMode) Color.White else Color.Gray,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Same as the left tab, with a cyan fill when restore mode is active.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (isRestoreMode) AccentCyan else Color.Transparent)
                            .clickable { isRestoreMode = true; errorMessage = null }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = if (isFa) "ورود با آیدی قبلی" else "Restore / Login",
                            color = if (isRestoreMode) Color.White else Color.Gray,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        },
        text = {
            Column(horizontalAlignment = Alignment.Start) {
                // Only the hint above the name field differs by mode. The name field itself is
                // shared by both tabs.
                if (!isRestoreMode) {
                    Text(
                        text = if (isFa) {
                            "یک نام کاربری منحصربه‌فرد برای خود انتخاب کنید (بدون کلمات نامناسب):"
                        } else {
                            "Choose a unique nickname for the global leaderboard:"
                        },
                        color = TextOnDarkSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    Text(
                        text = if (isFa) {
                            "اگر بازی را دوباره نصب کرده‌اید، آیدی قبلی و کد پین ۴ رقمی خود را وارد کنید:"
                        } else {
                            "Enter your previous player ID and 4-digit security PIN:"
                        },
                        color = TextOnDarkSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                
                Spacer(modifier = Modifier.height(12.dp))
                
                // Because username lives outside the mode switch, text typed on one tab stays when
                // switching to the other. take(18) caps the length, so a pasted 25-character name
                // keeps its first 18 characters.
                OutlinedTextField(
                    value = username,
                    onValueChange = {
                        username = it.take(18)
                        errorMessage = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("username_dialog_input"),
                    label = {
                        Text(if (isFa) "نام کاربری (آیدی)" else "Player ID")
                    },
                    placeholder = {
                        Text(if (isFa) "مثلاً: شاهین یا زوپوباز" else "e.g. MasterGamer")
                    },
                    isError = errorMessage != null,
                    singleLine = true
                )

                Spacer(modifier = Modifier.height(10.dp))

                if (isRestoreMode) {
                    // The PIN passes through the filter and then take(4), so typing "12a345"
                    // leaves "1234". Any PIN the player edits here therefore holds at most four
                    // digits, which is why the confirm check only tests length.
                    OutlinedTextField(
                        value = userPin,
                        onValueChange = {
                            userPin = it.filter { char -> char.isDigit() }.take(4)
                            errorMessage = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text(if (isFa) "کد پین ۴ رقمی ورود" else "4-digit PIN")
                        },
                        placeholder = {
                            Text("1234")
                        },
                        singleLine = true
                    )
                } else {
                    // In new-player mode the PIN cannot be edited. The card shows generatedPin,
                    // which is remembered, so the PIN shown, copied and submitted stay the same
                    // across recompositions.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = AccentAmber.copy(alpha = 0.15f)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = if (isFa) "🔑 کد پین شما: $generatedPin" else "🔑 PIN: $generatedPin",
                                    color = AccentAmber,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // Puts the PIN on the system clipboard under the label "ZOPO PIN",
                                // then confirms with a short toast.
                                TextButton(
                                    onClick = {
                                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        clipboard.setPrimaryClip(ClipData.newPlainText("ZOPO PIN", generatedPin))
                                        Toast.makeText(context, if (isFa) "پین کپی شد! ✅" else "PIN copied! ✅", Toast.LENGTH_SHORT).show()
                                    }
                                ) {
                                    Icon(
                                        Icons.Default.ContentCopy,
                                        contentDescription = "Copy",
                                        modifier = Modifier.size(16.dp),
                                        tint = AccentAmber
                                    )
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text(
                                        text = if (isFa) "کپی" else "Copy",
                                        color = AccentAmber,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = if (isFa) "این کد محفوظ است و در تنظیمات و صفحه اصلی بازی همیشه قابل مشاهده و کپی می‌باشد." else "This PIN is kept safe in Settings & Home screen anytime you need it.",
                                color = Color.White.copy(alpha=0.8f),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }

                // The spacer and message are added only when there is an error, so the layout does
                // not reserve space otherwise.
                errorMessage?.let {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(text = it, color = AccentCoral, fontSize = 12.sp, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            ElevatedButton(
                onClick = {
                    when (val result = UsernameValidator.validateUsername(username)) {
                        is UsernameValidator.ValidationResult.Success -> {
                            // Restore mode uses the typed PIN. The new-player branch below uses
                            // the generated one.
                            if (isRestoreMode) {
                                // For a PIN the player has edited, a length under four, such as
                                // "123", means it is incomplete. The return leaves only the click
                                // lambda, so neither callback runs.
                                if (userPin.length < 4) {
                                    errorMessage = if (isFa) "لطفاً کد پین ۴ رقمی را کامل وارد کنید." else "Please enter your 4-digit PIN."
                                    return@ElevatedButton
                                }
                                // With a restore handler, the confirm button is disabled and shows
                                // a spinner until the handler calls back. The callback resets
                                // isLoading for both outcomes, so a failure leaves the button
                                // usable for a retry.
                                if (onRestore != null) {
                                    isLoading = true
                                    errorMessage = null
                                    onRestore(result.cleanName, userPin) { success, msg ->
                                        isLoading = false
                                        // On success the handler's message is shown as a long
                                        // toast and the dialog closes itself. On failure the
                                        // message appears inline and the dialog stays open.
                                        if (success) {
                                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                            onDismiss()
                                        } else {
                                            errorMessage = msg
                                        }
                                    }
                                } else {
                                    // Without onRestore, the typed name and PIN go straight to
                                    // onConfirm, the same callback used for registration.
                                    onConfirm(result.cleanName, userPin)
                                }
                            } else {
                                // New players always submit generatedPin. Any PIN left in the
                                // restore field is ignored in this mode.
                                onConfirm(result.cleanName, generatedPin)
                            }
                        }
                        is UsernameValidator.ValidationResult.Error -> {
                            // The validator's message is shown as given and is not chosen by isFa
                            // here.
                            errorMessage = result.message
                        }
                    }
                },
                modifier = Modifier.testTag("username_dialog_save"),
                enabled = !isLoading
            ) {
                // While loading, the label is replaced by a small spinner and a restoring text.
                // The button is also disabled through enabled.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(if (isFa) "در حال بازیابی..." else "Restoring...")
                } else {
                    // The idle label follows the selected tab: login wording in restore mode,
                    // register wording otherwise.
                    Text(if (isRestoreMode) (if (isFa) "ورود به حساب قبلی" else "Login to Account") else (if (isFa) "ثبت نام و شروع بازی" else "Register & Play"))
                }
            }
        },
        dismissButton = null,
        shape = RoundedCornerShape(24.dp)
    )
}
