package ru.solravik.fixtool

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import ru.solravik.fixtool.ui.FixToolTheme
import ru.solravik.fixtool.ui.HomeScreen
import ru.solravik.fixtool.ui.LoginScreen
import ru.solravik.fixtool.vm.MainViewModel

class MainActivity : ComponentActivity() {
    lateinit var vm: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = MainViewModel(applicationContext)
        setContent {
            val st by vm.state.collectAsState()
            FixToolTheme { if (st.loggedIn) HomeScreen(vm, st) else LoginScreen(vm, st) }
        }
    }
}
