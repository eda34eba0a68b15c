package com.mivenex.supervisor.ui.screens

// Default content type for message items: none.
private val messageThreadDefaultContentType: (Any?) -> Any? = { null }
