/*
 * A row of the OnlineMeeting table as OnlineMeetingQueries reads it; only meetingInfo and
 * meetingArg may be null.
 */
package app.rendavan.desktop.schema

public data class OnlineMeeting(
  public val _id: Long,
  public val identity: String,
  public val accountKey: Long,
  public val meetingType: Long,
  public val meetingInfo: String?,
  public val meetingArg: String?,
  public val tryCount: Long,
  public val deleteFlag: Long,
  public val dirty: Long,
  public val timestamp: Long,
)
