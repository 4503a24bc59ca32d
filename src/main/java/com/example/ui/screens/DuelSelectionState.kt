/*
 * Three selection states: mode choice, online and offline.
 */
package com.example.ui.screens

enum class DuelSelectionState {
    MODE_SELECT,
    ONLINE,
    OFFLINE
}
