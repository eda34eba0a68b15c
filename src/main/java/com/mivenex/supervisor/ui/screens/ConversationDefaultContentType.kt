package com.mivenex.supervisor.ui.screens

// Default content type for conversation items: none.
private val conversationDefaultContentType: (Any?) -> Any? = { null }
