package com.mivenex.supervisor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.mivenex.supervisor.nav.AppModule
import com.mivenex.supervisor.ui.theme.MiveNexSupervisorTheme
import com.mivenex.supervisor.ui.theme.SpColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * viewModels() scopes the view model to this activity, so session and unreadCount survive
     * configuration changes such as rotation.
     */
    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MiveNexSupervisorTheme {
                AuthenticatedRoot(vm)
            }
        }
    }

}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthenticatedRoot(viewModel: AppViewModel) {
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    // Observing the back stack as state recomposes this function on every navigation, which keeps
    // the title and drawer selection in step with the screen.
    val backStack by navController.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    // currentRoute is null until the nav host shows a destination. A null module makes the title
    // fall back to the app name and leaves no drawer item selected.
    val currentModule = AppModule.fromRoute(currentRoute)
    // With no session the drawer lists no modules.
    val visibleModules = viewModel.session?.visibleModules.orEmpty()
    val unreadCount by viewModel.unreadCount.collectAsState()

    fun navigateTo(route: String) {
        // launchSingleTop keeps a second copy of a destination from being pushed when it is
        // already on top, e.g. tapping the current module again.
        navController.navigate(route) {
            launchSingleTop = true
        }
    }

    // Refresh the activity feed now and then every 10 seconds.
    LaunchedEffect(Unit) {
        // The loop never exits by itself; it stops only when AuthenticatedRoot leaves composition
        // and the effect is cancelled at delay. Keying on Unit keeps recompositions from
        // restarting it.
        while (true) {
            viewModel.refreshActivityFeed()
            delay(10_000)
        }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "JayPulse Supervisor",
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        viewModel.session?.displayName.orEmpty(),
                        color = SpColors.slate,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                HorizontalDivider(color = SpColors.glassBorder)
                Spacer(Modifier.height(8.dp))

                visibleModules.forEach { module ->
                    val selected = module == currentModule
                    // Closing the drawer runs in a coroutine, so navigation starts without waiting
                    // for the close animation.
                    NavigationDrawerItem(
                        icon = { Icon(module.icon, contentDescription = module.label) },
                        label = { Text(module.label) },
                        selected = selected,
                        onClick = {
                            scope.launch { drawerState.close() }
                            navigateTo(module.route)
                        },
                        colors = NavigationDrawerItemDefaults.colors(
                            selectedContainerColor = SpColors.blue.copy(alpha = 0.15f),
                            unselectedContainerColor = Color.Transparent,
                            selectedIconColor = Color(0xFF93C5FD),
                            unselectedIconColor = SpColors.slate,
                            selectedTextColor = Color(0xFF93C5FD),
                            unselectedTextColor = Color.White,
                        ),
                        modifier = Modifier.padding(horizontal = 12.dp),
                    )
                }
            }
        },
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(currentModule?.label ?: "JayPulse Supervisor") },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            Icon(Icons.Default.Menu, contentDescription = "Menu")
                        }
                    },
                    actions = {
                        IconButton(onClick = { navigateTo(ModuleRoute.ALERTS) }) {
                            ActivityBadgeIcon(unreadCount)
                        }
                    },
                )
            },
        ) { padding ->
            AppNavHost(
                viewModel = viewModel,
                modifier = Modifier.padding(padding),
                navController = navController,
            )
        }
    }
}

@Composable
fun ActivityBadgeIcon(unreadCount: Int) {
    // The badge is composed only while unreadCount > 0, so this scale animates it in from 0 to 1
    // when it appears. When the count drops to 0 the badge leaves composition at once, without
    // shrinking.
    val scale by animateFloatAsState(
        targetValue = if (unreadCount > 0) 1f else 0f,
        label = "badgeScale",
    )
    BadgedBox(
        badge = {
            if (unreadCount > 0) {
                Badge(
                    containerColor = SpColors.red,
                    contentColor = Color.White,
                    modifier = Modifier.graphicsLayer { scaleX = scale; scaleY = scale },
                ) {
                    // The label is capped so it stays short, e.g. 150 unread shows "99+" and 42
                    // shows "42".
                    Text(if (unreadCount > 99) "99+" else "$unreadCount")
                }
            }
        },
    ) {
        Icon(Icons.Default.Notifications, contentDescription = "Activity")
    }
}
