/*
 * Lays out settings as one vertically scrolling column: sound and haptics, display and game,
 * profile with contact details, account restore, and notifications. Switches, sliders and choice
 * rows show values from the settings flow and pass each change straight to a ViewModel setter, so
 * they move only once that flow emits the stored value. Text fields hold local text that reaches
 * the ViewModel only when their button is pressed. Each button's callback fills a message line
 * shown under it.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.AppLanguage
import com.example.data.local.FoundCellStyle
import com.example.data.local.RotationSpeed
import com.example.ui.AppScreen
import com.example.ui.GameViewModel
import com.example.ui.restoreAccountFromCloud
import com.example.ui.syncNotifications
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.SpaceDarkBackground

/**
 * Every control shows the current value from settings and calls the ViewModel, which stores it;
 * the screen keeps only the typed text fields and the last messages.
 */
@Composable
fun SettingsScreen(viewModel: GameViewModel) {
    // Collecting settings recomposes every control whenever any stored value changes.
    val settings by viewModel.settings.collectAsState()
    val isFa = settings.language == AppLanguage.FA
    // The Context is read during composition because syncNotifications needs one, and the click
    // lambda captures it.
    val context = LocalContext.current

    // These remember calls have no key, so the fields take settings.email and settings.phone only
    // on first composition; later changes to the stored values do not replace the text shown.
    var email by remember { mutableStateOf(settings.email) }
    var phone by remember { mutableStateOf(settings.phone) }
    // Each message stays null, and therefore hidden, until its callback writes it. Nothing here
    // clears it afterwards.
    var contactMessage by remember { mutableStateOf<String?>(null) }
    // The restore field always starts empty and is not seeded from settings.
    var restoreId by remember { mutableStateOf("") }
    var restoreMessage by remember { mutableStateOf<String?>(null) }
    var notifMessage by remember { mutableStateOf<String?>(null) }

    val bgColor = if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.background

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isFa) "تنظیمات" else "Settings", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { viewModel.navigateTo(AppScreen.HOME) }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = if (isFa) "بازگشت" else "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = if (settings.isDarkMode) SpaceDarkBackground else MaterialTheme.colorScheme.surface
                )
            )
        },
        containerColor = bgColor
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            SectionTitle(if (isFa) "صدا و لرزش" else "Sound & haptics")
            // SwitchRow hands the new checked value straight to the toggle; the switch shows it
            // only after settings emits the stored value.
            SwitchRow(if (isFa) "جلوه‌های صوتی" else "Sound effects", settings.soundEffectsEnabled, "switch_sfx") { viewModel.toggleSfx(it) }
            Text(if (isFa) "بلندی جلوه‌های صوتی" else "Sound effects volume")
            // No valueRange is given, so the slider uses the Material3 default of 0 to 1.
            // onValueChange fires on every drag step, so setSfxVolume is called repeatedly during
            // one drag.
            Slider(value = settings.sfxVolume, onValueChange = { viewModel.setSfxVolume(it) })
            SwitchRow(if (isFa) "موسیقی پس‌زمینه" else "Background music", settings.musicEnabled, "switch_music") { viewModel.toggleMusic(it) }
            Text(if (isFa) "بلندی موسیقی" else "Music volume")
            // Like the effects slider: range 0 to 1, and setMusicVolume is called on every drag
            // step.
            Slider(value = settings.musicVolume, onValueChange = { viewModel.setMusicVolume(it) })
            SwitchRow(if (isFa) "لرزش" else "Haptics", settings.hapticsEnabled, "switch_haptics") { viewModel.toggleHaptics(it) }

            SectionTitle(if (isFa) "نمایش و بازی" else "Display & game")
            SwitchRow(if (isFa) "حالت تیره" else "Dark mode", settings.isDarkMode, "switch_dark") { viewModel.toggleDarkMode(it) }
            // This stores the flag that screens such as the leaderboard pass to FormatUtils as
            // usePersianDigits.
            SwitchRow(if (isFa) "اعداد فارسی" else "Persian digits", settings.usePersianDigits, "switch_digits") { viewModel.togglePersianDigits(it) }
            SwitchRow(if (isFa) "تغییر جهت چرخش" else "Dynamic direction", settings.dynamicDirection, "switch_direction") { viewModel.toggleDynamicDirection(it) }
            Text(if (isFa) "سرعت چرخش" else "Rotation speed")
            // Choice rows list every enum entry in declaration order, and the label lambda picks
            // the Farsi or the English label.
            ChoiceRow(RotationSpeed.entries, settings.rotationSpeed, { if (isFa) it.labelFa else it.labelEn }) { viewModel.setRotationSpeed(it) }
            Text(if (isFa) "زبان" else "Language")
            // Languages are labelled by displayName, so each option reads the same whichever
            // language is active.
            ChoiceRow(AppLanguage.entries, settings.language, { it.displayName }) { viewModel.setLanguage(it) }
            Text(if (isFa) "نمایش خانه‌های پیدا شده" else "Found cell style")
            ChoiceRow(FoundCellStyle.entries, settings.foundCellStyle, { if (isFa) it.labelFa else it.labelEn }) { viewModel.setFoundCellStyle(it) }

            SectionTitle(if (isFa) "حساب کاربری" else "Profile")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only shows the stored name. Editing happens in the prompt requested by
                // showUsernamePrompt(true).
                Text((if (isFa) "نام کاربری: " else "Username: ") + settings.username)
                Button(onClick = { viewModel.showUsernamePrompt(true) }) {
                    Text(if (isFa) "تغییر نام" else "Change name")
                }
            }
            // The PIN is typed as it is stored, so it keeps its Western digits.
            Text((if (isFa) "🔑 کد پین شما: " else "🔑 PIN: ") + settings.userPin)
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text(if (isFa) "ایمیل" else "E-mail") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("field_email")
            )
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                label = { Text(if (isFa) "شماره موبایل" else "Phone") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("field_phone")
            )
            // Sends the typed email and phone without trimming. The callback's first argument is
            // ignored, and only its message is shown.
            Button(onClick = { viewModel.updateContactProfile(email, phone) { _, msg -> contactMessage = msg } }) {
                Text(if (isFa) "ذخیره اطلاعات تماس" else "Save contact details")
            }
            contactMessage?.let { Text(it, color = AccentAmber) }

            SectionTitle(if (isFa) "بازیابی حساب" else "Restore account")
            OutlinedTextField(
                value = restoreId,
                onValueChange = { restoreId = it },
                label = { Text(if (isFa) "ایمیل، موبایل یا نام کاربری" else "E-mail, phone or username") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("field_restore")
            )
            // The typed identifier goes to restoreAccountFromCloud unchanged, and its result
            // message replaces any earlier one.
            Button(onClick = { viewModel.restoreAccountFromCloud(restoreId) { _, msg -> restoreMessage = msg } }) {
                Text(if (isFa) "بازیابی" else "Restore")
            }
            restoreMessage?.let { Text(it, color = AccentAmber) }

            SectionTitle(if (isFa) "اعلان‌ها" else "Notifications")
            // The Boolean result only picks a fixed success or failure text in the current
            // language; no detail from the call is shown.
            Button(
                onClick = {
                    viewModel.syncNotifications(context) { ok ->
                        notifMessage = if (ok) {
                            if (isFa) "اعلان‌ها به‌روز شد ✅" else "Notifications refreshed ✅"
                        } else {
                            if (isFa) "دریافت اعلان‌ها ممکن نشد" else "Could not refresh notifications"
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = AccentCyan)
            ) {
                Text(if (isFa) "به‌روزرسانی اعلان‌ها" else "Refresh notifications")
            }
            notifMessage?.let { Text(it, color = AccentAmber) }
        }
    }
}

/**
 * The 12dp top padding comes on top of the column's 6dp spacing and sets each section apart.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = AccentAmber,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(top = 12.dp)
    )
}

/**
 * The tag goes on the Switch itself, so tests find the toggle rather than the row.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label)
        Switch(checked = checked, onCheckedChange = onChange, modifier = Modifier.testTag(tag))
    }
}

/**
 * A choice is marked by == against selected, so with enum entries exactly one row is marked; if
 * selected is not among the choices, no row is.
 */
@Composable
private fun <T> ChoiceRow(choices: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Column {
        // The whole row is selectable with the radio-button role, so tapping the label works and
        // accessibility services treat the row as one radio option.
        choices.forEach { choice ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(selected = choice == selected, role = Role.RadioButton, onClick = { onSelect(choice) }),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null so the RadioButton adds no second click target; the row's
                // selectable handles the tap.
                RadioButton(selected = choice == selected, onClick = null)
                Text(label(choice))
            }
        }
    }
}
