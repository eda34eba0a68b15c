package com.mivenex.supervisor.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the non-capturing composable lambdas from `PhaseApprovalDetailScreen`.
 * Each one wraps the matching generated lambda class under a fixed group key.
 */
internal object `ComposableSingletons$PhaseApprovalDetailScreenKt` {
    /**
     * The key is a fixed group key, and false marks the lambda as untracked. It captures nothing,
     * so one shared instance serves every call.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit =
        composableLambdaInstance(902822702, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$1`.INSTANCE)
            as @Composable RowScope.() -> Unit

    internal val lambda_2: @Composable RowScope.() -> Unit =
        composableLambdaInstance(316592560, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$3`.INSTANCE)
            as @Composable RowScope.() -> Unit

    internal val lambda_3: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1189496134, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$4`.INSTANCE)
            as @Composable RowScope.() -> Unit

    internal val lambda_4: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-178964476, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$5`.INSTANCE)
            as @Composable RowScope.() -> Unit

    /**
     * From here on some slots take no receiver. Each cast must match the parameter type of the
     * slot it fills.
     */
    internal val lambda_5: @Composable () -> Unit =
        composableLambdaInstance(-1633396129, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$6`.INSTANCE)
            as @Composable () -> Unit

    internal val lambda_6: @Composable () -> Unit =
        composableLambdaInstance(-1186893010, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$7`.INSTANCE)
            as @Composable () -> Unit

    internal val lambda_7: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-307925893, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$8`.INSTANCE)
            as @Composable RowScope.() -> Unit

    internal val lambda_8: @Composable () -> Unit =
        composableLambdaInstance(2142594070, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$9`.INSTANCE)
            as @Composable () -> Unit

    internal val lambda_9: @Composable () -> Unit =
        composableLambdaInstance(1735361829, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$10`.INSTANCE)
            as @Composable () -> Unit

    /**
     * Class suffixes don't follow the property numbering: lambda_2 takes $3 and this one takes $2.
     * Match by suffix, not by position.
     */
    internal val lambda_10: @Composable () -> Unit =
        composableLambdaInstance(400666314, false, `ComposableSingletons$PhaseApprovalDetailScreenKt$2`.INSTANCE)
            as @Composable () -> Unit
}
