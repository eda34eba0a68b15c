/*
 * Runs the supervisor UI as a single Compose tree. The activity applies the theme and passes its
 * view model to AppRoot, which shows login, a forced password change or the signed-in shell
 * depending on the session. In the shell, a modal drawer wraps a Scaffold. The drawer lists the
 * modules the user's permissions allow, and the top bar's title and menu button depend on which
 * module matches the current route. The drawer, top bar and nav host share one NavHostController
 * that starts at "dashboard". Realtime updates run while the shell is composed and the activity is
 * at least STARTED, and they restart when the session changes.
 */
package com.mivenex.supervisor

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DrawerState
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
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.mivenex.supervisor.nav.AppModule
import com.mivenex.supervisor.nav.ModuleRegistry
import com.mivenex.supervisor.ui.screens.AiDamageEstimateScreen
import com.mivenex.supervisor.ui.screens.AiEstimateScreen
import com.mivenex.supervisor.ui.screens.ChangePasswordScreen
import com.mivenex.supervisor.ui.screens.DashboardScreen
import com.mivenex.supervisor.ui.screens.EstimateDetailScreen
import com.mivenex.supervisor.ui.screens.EstimatesScreen
import com.mivenex.supervisor.ui.screens.LoginScreen
import com.mivenex.supervisor.ui.screens.MessageThreadScreen
import com.mivenex.supervisor.ui.screens.MessagesScreen
import com.mivenex.supervisor.ui.screens.NotificationsScreen
import com.mivenex.supervisor.ui.screens.VehicleDetailScreen
import com.mivenex.supervisor.ui.theme.MiveNexSupervisorTheme
import com.mivenex.supervisor.ui.theme.SpColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

class MainActivity : FragmentActivity() {

    /**
     * Obtained through viewModels(), so the same instance survives configuration changes and
     * recreated compositions of this activity.
     */
    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MiveNexSupervisorTheme {
                AppRoot(vm)
            }
        }
    }

}

@Composable
fun AppRoot(viewModel: AppViewModel) {
    // The branches are checked in order, so a flagged session stops at the password screen and
    // never builds the navigation shell.
    when {
        viewModel.session == null -> LoginScreen(viewModel)
        // A forced change with no normal exit: closing reports back through onPasswordChanged, and
        // signing out goes through logout.
        viewModel.session?.mustChangePassword == true -> ChangePasswordScreen(
            forced = true,
            onClose = viewModel::onPasswordChanged,
            onSignOut = viewModel::logout,
        )
        else -> AuthenticatedRoot(viewModel = viewModel)
    }
}

@Composable
fun AuthenticatedRoot(viewModel: AppViewModel) {
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the session as well as the owner, so a new session cancels the old block, whose
    // finally stops realtime before the new block starts it again. repeatOnLifecycle runs the
    // block each time the owner reaches STARTED and cancels it when the owner drops below.
    LaunchedEffect(lifecycleOwner, viewModel.session) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.startRealtime()
            try {
                // Suspends until cancelled; without it the block would return at once and
                // stopRealtime would run right after startRealtime.
                awaitCancellation()
            } finally {
                viewModel.stopRealtime()
            }
        }
    }
    // Recomputed on every recomposition from the current permissions; the drawer and the
    // active-module match both use this list.
    val modules = ModuleRegistry.visibleModules(viewModel.permissions)
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Before the first back stack entry exists the route is null, so the shell treats itself as on
    // the dashboard.
    val currentRoute = backStackEntry?.destination?.route ?: "dashboard"
    // A prefix match, so if a module's route is "shop_wall", both "shop_wall" and
    // "shop_wall_detail/{vehicleId}" resolve to it and detail screens keep their module
    // highlighted. The first match in list order wins.
    val activeModule = modules.firstOrNull { module -> currentRoute.startsWith(module.route) }
    // Read once here so both top bar variants show the same count.
    val unreadActivityCount = viewModel.activityFeed.unreadCount

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(
                drawerContainerColor = SpColors.raised,
                drawerContentColor = Color.White,
            ) {
                DashboardDrawerContent(
                    modules = modules,
                    viewModel = viewModel,
                    activeModule = activeModule,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                )
            }
        },
    ) {
        Scaffold(
            topBar = {
                if (activeModule == null) {
                    // No module matches the route, so there is no menu button and the title is
                    // built from the route, e.g. "change_password" becomes "Change Password".
                    AppTopBar(
                        title = currentRoute.toDisplayTitle(),
                        onSearch = { navController.navigateTo("vehicles") },
                        onNotifications = { navController.navigate("activity_feed") },
                        notificationCount = unreadActivityCount,
                        onAvatar = { navController.navigate("profile") },
                    )
                } else {
                    // A module matched, so its label is the title. Opening the drawer is a suspend
                    // call, hence the launch in the remembered scope.
                    AppTopBar(
                        title = activeModule.label,
                        onMenu = { scope.launch { drawerState.open() } },
                        onSearch = { navController.navigateTo("vehicles") },
                        onNotifications = { navController.navigate("activity_feed") },
                        notificationCount = unreadActivityCount,
                        onAvatar = { navController.navigate("profile") },
                    )
                }
            },
            containerColor = Color.Transparent,
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Placed inside the Scaffold padding so screen content starts below the top bar.
                SupervisorNavHost(
                    navController = navController,
                    viewModel = viewModel,
                )
            }
        }
    }
}

// Top-level destinations share the dashboard back stack and keep their saved state.
private fun NavHostController.navigateTo(route: String) {
    navigate(route) {
        // Pops every entry above dashboard and saves its state. For example, with dashboard,
        // shop_wall and shop_wall_detail/7 on the stack, navigating to vehicles leaves dashboard
        // then vehicles.
        popUpTo("dashboard") { saveState = true }
        // Prevents a second copy when the route is already on top, e.g. tapping search while on
        // vehicles.
        launchSingleTop = true
    }
}

/** The drawer's header and one item per visible module, in registry order. */
@Composable
fun DashboardDrawerContent(
    modules: List<AppModule>,
    viewModel: AppViewModel,
    activeModule: AppModule?,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
) {
    // Header block; it sits above the divider and the module items that follow it.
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
        // Falls back to an empty line when there is no session or no display name.
        Text(
            viewModel.session?.displayName.orEmpty(),
            color = SpColors.slate,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    HorizontalDivider(color = SpColors.glassBorder)
    Spacer(Modifier.height(8.dp))

    modules.forEach { module ->
        val selected = module == activeModule
        // Highlighted by equality with activeModule, which comes from the prefix match in
        // AuthenticatedRoot. The click starts closing the drawer without waiting for it and
        // navigates immediately through navigateTo.
        NavigationDrawerItem(
            icon = { Icon(module.icon, contentDescription = module.label) },
            label = { Text(module.label) },
            selected = selected,
            onClick = {
                scope.launch { drawerState.close() }
                navController.navigateTo(module.route)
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

/** The top bar; the menu button shows only when [onMenu] is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    onMenu: (() -> Unit)? = null,
    onSearch: () -> Unit,
    onNotifications: () -> Unit,
    notificationCount: Int,
    onAvatar: () -> Unit,
) {
    // The container and content colors are set so the bar lets the background show through and
    // draws its title and icons in white.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            if (onMenu != null) {
                // Shown only when a module is active, since AuthenticatedRoot passes onMenu only
                // in that case.
                IconButton(onClick = onMenu) {
                    Icon(Icons.Default.Menu, contentDescription = "Menu")
                }
            }
        },
        actions = {
            IconButton(onClick = onSearch) {
                // Search goes to the vehicles list through navigateTo, so it trims the back stack
                // to dashboard like a drawer item does.
                Icon(Icons.Default.Search, contentDescription = "Search vehicles")
            }
            ActivityBadgeIcon(notificationCount, onNotifications)
            IconButton(onClick = onAvatar) {
                Icon(Icons.Default.AccountCircle, contentDescription = "Profile")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White,
            actionIconContentColor = Color.White,
        ),
    )
}

/** "vehicle_detail/{vehicleId}" -> "Vehicle Detail". */
fun String.toDisplayTitle(): String =
    substringBefore('/').split('_').joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

@Composable
fun ActivityBadgeIcon(
    unreadCount: Int,
    onClick: () -> Unit,
) {
    // The transition always runs. When there are no unread items the target equals the initial
    // value, so the scale stays at 1.
    val transition = rememberInfiniteTransition(label = "badge-pulse")
    // A 600 ms tween reversing each time moves the scale from 1 to 1.25 and back, one full cycle
    // every 1.2 seconds.
    val pulse by
        transition.animateFloat(
            initialValue = 1f,
            targetValue = if (unreadCount > 0) 1.25f else 1f,
            animationSpec = infiniteRepeatable(animation = tween(600), repeatMode = RepeatMode.Reverse),
            label = "badge-scale",
        )
    // The whole badge and icon form one button, so tapping either opens the activity feed.
    IconButton(onClick = onClick) {
        BadgedBox(
            badge = {
                if (unreadCount > 0) {
                    // The badge is drawn only for a positive count, so zero or a negative count
                    // leaves a plain icon.
                    Badge(containerColor = SpColors.red) {
                        // Counts above 9 collapse to "9+", e.g. 12 shows "9+" and 3 shows "3".
                        // Only the text pulses, not the badge behind it.
                        Text(
                            if (unreadCount > 9) "9+" else unreadCount.toString(),
                            style = MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            modifier = Modifier.scale(pulse),
                        )
                    }
                }
            },
        ) {
            Icon(
                imageVector = Icons.Outlined.Notifications,
                contentDescription = "Open activity feed",
                tint = Color.White,
            )
        }
    }
}

/**
 * Every route string used by the drawer, the top bar and the screens must be registered here.
 * Navigation throws IllegalArgumentException for a route the graph does not contain.
 */
@Composable
private fun SupervisorNavHost(
    navController: NavHostController,
    viewModel: AppViewModel,
) {
    // Routes with a "{...}" segment take an argument in the path, handed to the screen from the
    // back stack entry.
    NavHost(
        navController = navController,
        startDestination = "dashboard",
    ) {
        // Also the popUpTo target of navigateTo, so this destination must stay in the graph.
        composable("dashboard") {
            DashboardScreen(viewModel = viewModel, navController = navController)
        }
        composable("shop_floor") {
            ShopFloorDestination(viewModel, navController)
        }
        composable("shop_wall") {
            ShopWallDestination(navController)
        }
        // The entry itself is passed on, and the destination reads vehicleId from it.
        composable("shop_wall_detail/{vehicleId}") { entry ->
            ShopWallDetailDestination(entry, navController)
        }
        composable("activity_feed") {
            ActivityFeedDestination(viewModel, navController)
        }
        composable("approvals") {
            ApprovalsDestination(viewModel, navController)
        }
        // As with shop wall detail, the destination reads phaseId from the entry it is given.
        composable("approval_detail/{phaseId}") { entry ->
            PhaseApprovalDetailDestination(entry, navController)
        }
        composable("issues") {
            IssueReportsDestination(viewModel)
        }
        composable("vehicles") {
            VehiclesDestination(navController)
        }
        // A missing argument reaches the screen as an empty string, not null.
        composable("vehicle_detail/{vehicleId}") { entry ->
            VehicleDetailScreen(entry.arguments?.getString("vehicleId") ?: "")
        }
        composable("estimates") {
            EstimatesScreen(viewModel = viewModel, navController = navController)
        }
        // Same fallback: a missing estimateId arrives as an empty string, and the screen also gets
        // the view model and controller.
        composable("estimate_detail/{estimateId}") { entry ->
            EstimateDetailScreen(entry.arguments?.getString("estimateId") ?: "", viewModel, navController)
        }
        composable("ai_estimate") {
            AiEstimateScreen(navController = navController)
        }
        composable("ai_damage_estimate") {
            AiDamageEstimateScreen(viewModel = viewModel, navController = navController)
        }
        composable("messages") {
            MessagesScreen(viewModel = viewModel, navController = navController)
        }
        // A missing conversationId also becomes an empty string before it reaches the thread
        // screen.
        composable("message_thread/{conversationId}") { entry ->
            MessageThreadScreen(entry.arguments?.getString("conversationId") ?: "", viewModel)
        }
        composable("notifications") {
            NotificationsScreen()
        }
        composable("profile") {
            ProfileDestination(viewModel)
        }
        // A voluntary change reached from inside the shell, separate from the forced screen that
        // AppRoot shows before the shell exists.
        composable("change_password") {
            ChangePasswordDestination(navController)
        }
    }
}
