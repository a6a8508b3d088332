package com.brivirix.hd3.domain.model.event

import java.io.Serializable
import kotlin.jvm.JvmStatic

enum class ConferenceFlags: Serializable {
    NotSet,

    UseConference;

    companion object {
        // Maps a stored ordinal to its flag; a missing value means NotSet
        @JvmStatic
        fun of(value: Long?): ConferenceFlags {
            if (value == null) {
                return NotSet
            }

            // 0 gives NotSet and 1 gives UseConference. Any other value throws.
            return values()[value.toInt()]
        }
    }
}
