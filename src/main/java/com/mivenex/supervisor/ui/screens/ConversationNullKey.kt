package com.mivenex.supervisor.ui.screens

// Default content type for conversation items: none.
private val conversationNullKey: (Any?) -> Any? = { null }
