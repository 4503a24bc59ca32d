/*
 * Key function that returns null for every index, giving no key.
 */
package com.example.ui.screens

private val LevelSelectNoKey = { _: Int -> null }
