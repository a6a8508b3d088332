/*
 * Holds per-mode battery optimization flags alongside broker names and derives one combined flag
 * once, at construction.
 */
package com.brivirix.hd3.domain.model

data class BatteryOptimizationStatus(
    val status: Map<BatteryOptimizationMode, Boolean>,
    val brokerName: String,
    val brokerPackageName: String
) {
    val isIgnoringBatteryOptimizations: Boolean

    init {
        // A mode missing from the map counts as already ignoring optimizations
        val ignoreBrokerOpt = status[BatteryOptimizationMode.Broker] ?: true
        val ignoreReworkOpt = status[BatteryOptimizationMode.ReWork] ?: true
        // Both must hold, e.g. {Broker=true, ReWork=false} gives false, while an empty map gives
        // true.
        this.isIgnoringBatteryOptimizations = ignoreBrokerOpt && ignoreReworkOpt
    }

    /**
     * Tests key presence only, so a Broker entry mapped to false still counts as having a broker.
     */
    fun hasBroker() = status.containsKey(BatteryOptimizationMode.Broker)
}
