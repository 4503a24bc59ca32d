package com.example

import androidx.activity.ComponentActivity

class MainActivity : ComponentActivity()
