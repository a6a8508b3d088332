/*
 * One peak schedule row; peakDay, startTime and endTime keep the ranges PeakScheduleQueries
 * describes.
 */
package app.rendavan.desktop.schema

public data class PeakSchedule(
  public val _id: Long,
  public val accountKey: Long,
  public val peakType: Long,
  public val interval: Long,
  public val peakDay: Long,
  public val startTime: Long,
  public val endTime: Long,
)
