package com.mivenex.supervisor.ui.screens

// Default content type for message items: none.
private val messageThreadNullKey: (Any?) -> Any? = { null }
