/*
 * Lists the nine screens the app's UI can show.
 */
package com.example.ui

enum class AppScreen {
    HOME, 
    GAME, 
    LEADERBOARD, 
    SETTINGS, 
    LEVEL_SELECT,
    STATS_DASHBOARD,
    DUEL_1V1,
    CHALLENGES,
    SHOP
}
