/*
 * Immutable estimate record pairing summary fields with a raw JSON object.
 */
package com.mivenex.supervisor.data

import org.json.JSONObject

data class Estimate(val id: String, val status: String, val customerName: String, val vehicleLabel: String, val total: Double, val createdAt: String, val raw: JSONObject)
