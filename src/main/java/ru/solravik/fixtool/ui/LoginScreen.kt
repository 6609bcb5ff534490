package ru.solravik.fixtool.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.solravik.fixtool.R
import ru.solravik.fixtool.vm.MainViewModel
import ru.solravik.fixtool.vm.UiState

@Composable
fun LoginScreen(vm: MainViewModel, st: UiState) {
    val email = remember { mutableStateOf(st.savedEmail) }
    val password = remember { mutableStateOf("") }
    val showPass = remember { mutableStateOf(false) }
    val server = remember { mutableStateOf(st.serverIp) }
    val focus = LocalFocusManager.current
    Box(Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.Center) {
        Panel(Modifier.widthIn(max = 360.dp).padding(16.dp), title = stringResource(R.string.login_title)) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.login_subtitle), color = textMuted, fontSize = 12.sp)
                CompactField(email.value, { email.value = it }, label = stringResource(R.string.login_email),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next))
                Row(verticalAlignment = Alignment.Bottom) {
                    CompactField(password.value, { password.value = it }, Modifier.weight(1f),
                        label = stringResource(R.string.login_password), password = !showPass.value)
                    Row(Modifier.padding(start = 6.dp, bottom = 7.dp).clickable(onClick = TogglePasswordClick(showPass)),
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(painterResource(if (showPass.value) R.drawable.ic_eye_off else R.drawable.ic_eye),
                            null, Modifier.size(20.dp), tint = textMuted)
                        Text(stringResource(R.string.login_show_password), Modifier.padding(start = 4.dp), color = textMuted, fontSize = 11.sp)
                    }
                }
                CompactField(server.value, ServerChange(vm, server),
                    label = stringResource(R.string.login_server),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = ClearFocusAction(focus)))
                st.loginError?.let { Text(it, color = errText, fontSize = 12.sp) }
                WinButton(
                    stringResource(if (st.loginBusy) R.string.login_progress else R.string.login_btn),
                    { vm.login(email.value, password.value) },
                    Modifier.fillMaxWidth(), kind = BtnKind.PRIMARY, enabled = !st.loginBusy,
                )
            }
        }
    }
}
