package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.DuelPlayerDto

// Orders players descending by score in shared-target mode, otherwise by progress.
class DuelPlayerModeComparator(
    private val selectedMode: MutableState<String>
) : Comparator<DuelPlayerDto> {
    override fun compare(a: DuelPlayerDto, b: DuelPlayerDto): Int {
        // Any mode other than exactly "SHARED_TARGET" falls back to progress; swapping b and a
        // gives descending order.
        return if (selectedMode.value == DuelGameMode.SHARED_TARGET.name) {
            compareValues(b.score, a.score)
        } else {
            compareValues(b.progress, a.progress)
        }
    }
}
