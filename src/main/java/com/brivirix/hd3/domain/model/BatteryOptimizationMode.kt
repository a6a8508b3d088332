/*
 * Enumerates the two modes whose battery optimization flags are keyed in
 * BatteryOptimizationStatus.
 */
package com.brivirix.hd3.domain.model

enum class BatteryOptimizationMode {
    ReWork, Broker
}
