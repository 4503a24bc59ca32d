package com.example.ads

/**
 * Compared and copied field by field; only id, title and description lack defaults.
 */
data class AdCampaign(
    val id: String,
    val title: String,
    val description: String,
    val mediaUrl: String = "", // Remote video/image link
    val clickUrl: String = "https://studio.example/zopo", // Target tap link
    val rewardHearts: Int = 1, // Hearts awarded upon completion
    val durationSeconds: Int = 5, // Required watch countdown
    val ctaText: String = "مشاهده وب‌سایت",
    val isVideo: Boolean = false, // Whether the media is a video URL
    val isVertical: Boolean = false,
    val sponsorName: String = "اسپانسر نمونه"
)
