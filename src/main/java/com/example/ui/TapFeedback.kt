package com.example.ui

// بازخورد لمس یک خانه: شناسه خانه، درستی لمس و زمان آن
data class TapFeedback(
    val cellId: Int,
    val isCorrect: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)
