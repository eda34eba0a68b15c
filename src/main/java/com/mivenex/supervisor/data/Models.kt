/*
 * Turns JSON response strings from the server into the app's model objects, tolerating missing or
 * differently named fields. A response is first unwrapped from its "data" envelope by
 * parseDataArray or parseDataObject. Each element then goes to an entity parser, which tries
 * several alternative key names per field through firstString and falls back to a blank or fixed
 * default. Several parsers share vehicleLabelOf for a display label, and parseJob passes each
 * phase to parsePhase with the job id and the phase's position. The functions keep no state, so
 * they can be called in any order.
 */
package com.mivenex.supervisor.data

import org.json.JSONArray
import org.json.JSONObject

// Returns the first value among keys that is neither blank nor the literal "null".
fun JSONObject.firstString(keys: Array<String>, default: String = ""): String {
    for (key in keys) {
        // Absent keys give "" here; a JSON null can come back as the text "null", which is why the
        // next line also rejects that literal.
        val value = optString(key, "")
        // Example: keys ["vehicleId","id"] with vehicleId "  " and id "42" returns "42"; a value
        // that is not blank is returned untrimmed.
        if (value.isNotBlank() && value != "null") return value
    }
    // Reached when no key holds a usable value, including when keys is empty.
    return default
}

// Finds the list payload under "data", either directly or nested in one of its fields.
fun parseDataArray(response: String, vararg preferredKeys: String): JSONArray {
    // Throws JSONException when response is not a JSON object; nothing here catches it.
    val root = JSONObject(response)
    val data = root.opt("data")
    if (data is JSONArray) return data
    if (data is JSONObject) {
        // Preferred keys are checked in the order given and win over any other array field of
        // data.
        for (key in preferredKeys) {
            data.optJSONArray(key)?.let { return it }
        }
        // Without a preferred match, the first array-valued field in whatever order keys() yields
        // is returned.
        val keys = data.keys()
        while (keys.hasNext()) {
            data.optJSONArray(keys.next())?.let { return it }
        }
    }
    root.optJSONArray("data")?.let { return it }
    // An empty array stands for a missing or scalar data field, or an object holding no array, so
    // callers get an empty list rather than an error.
    return JSONArray()
}

fun parseDataObject(response: String): JSONObject {
    val root = JSONObject(response)
    // Falls back to the whole root when data is missing or not an object, so both wrapped and bare
    // responses parse.
    return root.optJSONObject("data") ?: root
}

/**
 * Elements that are not objects are dropped, so positions in the result can differ from the source
 * array.
 */
fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

/**
 * The first key holding an array decides the result, even if every entry is blank. Example:
 * beforePhotoUris [""] with beforePhotos ["a"] gives an empty list.
 */
fun JSONObject.stringList(vararg keys: String): List<String> {
    keys.forEach { key ->
        optJSONArray(key)?.let { array ->
            return (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() }
        }
    }
    return emptyList()
}

/**
 * docCount and releasedAt are 0 when absent or not numeric.
 */
fun parseShopWallFolder(o: JSONObject): ShopWallFolder = ShopWallFolder(
    vehicleId = o.firstString(arrayOf("vehicleId", "id")),
    label = o.firstString(arrayOf("label")),
    vin = o.firstString(arrayOf("vin")),
    plate = o.firstString(arrayOf("licensePlate", "plate")),
    customerName = o.firstString(arrayOf("customerName")),
    docCount = o.optInt("docCount", 0),
    releasedAt = o.optLong("releasedAt", 0L),
)

fun parseVehicleFolder(d: JSONObject): VehicleFolder {
    // Missing arrays yield empty lists. A document's badge is its docType, or its source when
    // docType is blank.
    val docs = (d.optJSONArray("documents") ?: JSONArray()).objects().map { doc ->
        FolderDoc(
            id = doc.firstString(arrayOf("id")),
            name = doc.firstString(arrayOf("name")),
            mime = doc.firstString(arrayOf("mime")),
            badge = doc.firstString(arrayOf("docType")).ifBlank { doc.firstString(arrayOf("source")) },
            createdAt = doc.optLong("createdAt", 0L),
        )
    }
    val photos = (d.optJSONArray("photos") ?: JSONArray()).objects().map { p ->
        FolderPhoto(
            id = p.firstString(arrayOf("id")),
            label = p.firstString(arrayOf("label")),
            url = p.firstString(arrayOf("url")),
        )
    }
    val estimates = (d.optJSONArray("estimates") ?: JSONArray()).objects().map { e ->
        FolderEstimate(
            id = e.firstString(arrayOf("id")),
            name = e.firstString(arrayOf("name")),
            printUrl = e.firstString(arrayOf("printUrl")),
        )
    }
    // Unlike parseShopWallFolder, vehicleId here is read only from "vehicleId", never from "id".
    return VehicleFolder(
        vehicleId = d.firstString(arrayOf("vehicleId")),
        label = d.firstString(arrayOf("label")),
        vin = d.firstString(arrayOf("vin")),
        plate = d.firstString(arrayOf("licensePlate", "plate")),
        customerName = d.firstString(arrayOf("customerName")),
        documents = docs,
        photos = photos,
        estimates = estimates,
    )
}

fun vehicleLabelOf(obj: JSONObject): String {
    val veh = obj.optJSONObject("vehicle")
    if (veh != null) {
        val fromParts = listOf(
            veh.firstString(arrayOf("year")),
            veh.firstString(arrayOf("make")),
            veh.firstString(arrayOf("model")),
        ).filter { it.isNotBlank() }.joinToString(" ")
        // Example: vehicle {"year":"2019","model":"Civic"} gives "2019 Civic"; blank parts are
        // skipped so no double spaces appear.
        if (fromParts.isNotBlank()) return fromParts
    }
    // Used when there is no nested vehicle object or all three parts are blank; flat keys are
    // tried in this order.
    return obj.firstString(
        arrayOf("vehicleLabel", "vehicleDescription", "vehicleName", "vehicle")
    )
}

fun parsePhase(obj: JSONObject, jobId: String, index: Int): JobPhase {
    // index is the phase's position in the job's array. With no name keys the third phase (index
    // 2) is named "Phase 3", and with neither sortOrder nor order it sorts as 2. Status defaults
    // to PENDING.
    return JobPhase(
        id = obj.firstString(arrayOf("id", "phaseId", "_id")),
        jobId = jobId,
        name = obj.firstString(arrayOf("name", "stageName", "phaseName", "stage", "title"), "Phase ${index + 1}"),
        status = obj.firstString(arrayOf("status", "phaseStatus"), "PENDING"),
        technicianName = obj.firstString(arrayOf(
            "technicianName", "assignedToName", "employeeName",
            "assignedTechnician", "assigneeName"
        )),
        sortOrder = obj.optInt("sortOrder", obj.optInt("order", index)),
        instructions = obj.firstString(arrayOf("instructions", "workInstructions")),
    )
}

fun parseJob(obj: JSONObject): Job {
    // Read once and stamped on every phase, so phases carry their parent id even when their own
    // JSON lacks it.
    val jobId = obj.firstString(arrayOf("id", "jobId", "_id"))
    val phasesArray = obj.optJSONArray("phases") ?: JSONArray()
    // sortedBy is stable, so phases with equal sortOrder keep their array order.
    return Job(
        id = jobId,
        vehicleLabel = vehicleLabelOf(obj),
        customerName = obj.firstString(arrayOf("customerName", "customer", "clientName")),
        status = obj.firstString(arrayOf("status", "jobStatus")),
        phases = phasesArray.objects().mapIndexed { i, p -> parsePhase(p, jobId, i) }
            .sortedBy { it.sortOrder },
    )
}

/**
 * Unlike parsePhase, name and status default to blank here, and only three technician keys are
 * tried.
 */
fun parsePhaseDetail(obj: JSONObject): PhaseDetail = PhaseDetail(
    id = obj.firstString(arrayOf("id", "phaseId", "_id")),
    name = obj.firstString(arrayOf("name", "stageName", "phaseName", "stage", "title")),
    status = obj.firstString(arrayOf("status", "phaseStatus")),
    technicianName = obj.firstString(arrayOf("technicianName", "assignedToName", "employeeName")),
    vehicleLabel = vehicleLabelOf(obj),
    notes = obj.firstString(arrayOf("notes", "technicianNotes", "note")),
    instructions = obj.firstString(arrayOf("instructions", "workInstructions")),
    beforePhotoUris = obj.stringList("beforePhotoUris", "beforePhotos"),
    afterPhotoUris = obj.stringList("afterPhotoUris", "afterPhotos"),
)

/**
 * Each field has a single key; isRead is false when absent.
 */
fun parseActivityItem(obj: JSONObject): ActivityItem = ActivityItem(
    id = obj.firstString(arrayOf("id")),
    jobId = obj.firstString(arrayOf("jobId")),
    phaseId = obj.firstString(arrayOf("phaseId")),
    vehicleLabel = obj.firstString(arrayOf("vehicleLabel")),
    stageName = obj.firstString(arrayOf("stageName")),
    technicianName = obj.firstString(arrayOf("technicianName")),
    activityType = obj.firstString(arrayOf("activityType")),
    isRead = obj.optBoolean("isRead", false),
    createdAt = obj.firstString(arrayOf("createdAt")),
)

/**
 * type defaults to ISSUE and status to OPEN when no listed key has a value.
 */
fun parseIssueReport(obj: JSONObject): IssueReport = IssueReport(
    id = obj.firstString(arrayOf("id", "_id")),
    type = obj.firstString(arrayOf("type", "issueType", "category"), "ISSUE"),
    description = obj.firstString(arrayOf("description", "details", "message")),
    status = obj.firstString(arrayOf("status"), "OPEN"),
    vehicleLabel = vehicleLabelOf(obj),
    technicianName = obj.firstString(arrayOf("technicianName", "reportedByName", "employeeName")),
    photoUris = obj.stringList("photoUris", "photos", "photoUrls"),
    createdAt = obj.firstString(arrayOf("createdAt", "reportedAt")),
)

/**
 * The plate is accepted under four spellings, tried in order.
 */
fun parseVehicle(obj: JSONObject): Vehicle = Vehicle(
    id = obj.firstString(arrayOf("id", "vehicleId", "_id")),
    year = obj.firstString(arrayOf("year")),
    make = obj.firstString(arrayOf("make")),
    model = obj.firstString(arrayOf("model")),
    plate = obj.firstString(arrayOf("plate", "licensePlate", "license_plate", "plateNumber")),
    vin = obj.firstString(arrayOf("vin", "VIN")),
    color = obj.firstString(arrayOf("color")),
    customerName = obj.firstString(arrayOf("customerName", "ownerName", "customer")),
)

/**
 * total tries total, totalAmount, grandTotal, then amount, else 0.0. Example: {"grandTotal":120.5}
 * gives 120.5. raw keeps the source object for later use.
 */
fun parseEstimate(obj: JSONObject): Estimate = Estimate(
    id = obj.firstString(arrayOf("id", "estimateId", "_id")),
    status = obj.firstString(arrayOf("status"), "DRAFT"),
    customerName = obj.firstString(arrayOf("customerName", "customer", "clientName")),
    vehicleLabel = vehicleLabelOf(obj),
    total = obj.optDouble("total", obj.optDouble("totalAmount", obj.optDouble("grandTotal", obj.optDouble("amount", 0.0)))),
    createdAt = obj.firstString(arrayOf("createdAt", "date")),
    raw = obj,
)

/**
 * name falls back to firstName and lastName joined by a space, skipping blanks, so a lone
 * firstName comes through with no trailing space.
 */
fun parseEmployee(obj: JSONObject): Employee = Employee(
    id = obj.firstString(arrayOf("id", "employeeId", "_id")),
    name = obj.firstString(arrayOf("name"), listOf(
        obj.firstString(arrayOf("firstName")),
        obj.firstString(arrayOf("lastName")),
    ).filter { it.isNotBlank() }.joinToString(" ")),
    role = obj.firstString(arrayOf("role")),
)

/**
 * isRead prefers "isRead", then "read", else false.
 */
fun parseNotification(obj: JSONObject): AppNotification = AppNotification(
    id = obj.firstString(arrayOf("id", "_id")),
    title = obj.firstString(arrayOf("title", "subject"), "Notification"),
    message = obj.firstString(arrayOf("message", "body", "text")),
    isRead = obj.optBoolean("isRead", obj.optBoolean("read", false)),
    createdAt = obj.firstString(arrayOf("createdAt")),
)

/**
 * unreadCount is 0 when absent or not numeric.
 */
fun parseConversation(obj: JSONObject): Conversation = Conversation(
    id = obj.firstString(arrayOf("id", "conversationId", "_id")),
    customerName = obj.firstString(arrayOf("customerName", "name", "customer")),
    lastMessage = obj.firstString(arrayOf("lastMessage", "lastMessagePreview", "lastMessageText", "preview")),
    updatedAt = obj.firstString(arrayOf("updatedAt", "lastMessageAt", "createdAt")),
    unreadCount = obj.optInt("unreadCount", 0),
    vehicleInfo = obj.firstString(arrayOf("vehicleInfo", "vehicleLabel", "vehicleDescription")),
    currentStage = obj.firstString(arrayOf("currentStage", "stage")),
    vehicleId = obj.firstString(arrayOf("vehicleId")),
)

fun parseMessageableVehicle(obj: JSONObject): MessageableVehicle = MessageableVehicle(
    vehicleId = obj.firstString(arrayOf("vehicleId", "id", "_id")),
    vehicleInfo = obj.firstString(arrayOf("vehicleInfo", "vehicleLabel", "vehicleDescription")),
    customerName = obj.firstString(arrayOf("customerName", "ownerName", "customer")),
    customerPhone = obj.firstString(arrayOf("customerPhone", "phone")),
    currentStage = obj.firstString(arrayOf("currentStage", "stage")),
    conversationId = obj.firstString(arrayOf("conversationId")),
)

fun parseChatMessage(obj: JSONObject): ChatMessage {
    // Also read from "sender", so one sender value can feed both the direction test and
    // senderName.
    val direction = obj.firstString(arrayOf("direction", "sender", "from"))
    // An explicit fromCustomer boolean wins. Otherwise direction decides: "inbound" or "Customer"
    // gives true, and "OUTBOUND" or blank gives false.
    val fromCustomer = obj.optBoolean(
        "fromCustomer",
        direction.equals("INBOUND", ignoreCase = true) ||
            direction.equals("customer", ignoreCase = true),
    )
    return ChatMessage(
        id = obj.firstString(arrayOf("id", "_id")),
        body = obj.firstString(arrayOf("body", "message", "text", "content")),
        fromCustomer = fromCustomer,
        senderName = obj.firstString(arrayOf("senderName", "sender")),
        createdAt = obj.firstString(arrayOf("createdAt", "sentAt", "timestamp")),
    )
}
