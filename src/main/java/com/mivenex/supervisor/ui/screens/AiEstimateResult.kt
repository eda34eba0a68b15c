package com.mivenex.supervisor.ui.screens

/** Result of an AI damage estimate. */
internal data class AiEstimateResult(
	val estimateNumber: String,
	val grandTotal: Double,
	val lineItemCount: Int,
	val analysisSummary: String,
	val analysisJson: String
)
