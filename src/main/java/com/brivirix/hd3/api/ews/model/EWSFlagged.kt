/*
 * Reads an item's follow-up flag from its extended properties and turns it into the ActiveSync
 * Email Flag element, using one shared property definition for both the lookup and the request.
 */
package com.brivirix.hd3.api.ews.model

import com.brivirix.hd3.api.base.protocol.namespace.Email.FlagElement
import com.brivirix.hd3.domain.model.ews.EWSFlagStatus
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType
import microsoft.exchange.webservices.data.property.complex.ExtendedPropertyCollection
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition

/**
 * An item's follow-up flag, as Exchange keeps it in the MAPI property PidTagFlagStatus (0x1090:
 * 0 none, 1 complete, 2 flagged).
 */
object EWSFlagged {
    @JvmField
    val FLAG_STATUS = ExtendedPropertyDefinition(0x1090, MapiPropertyType.Integer)

    /** The flag status the item's extended properties hold, or [default] when they hold none. */
    @JvmStatic
    fun statusOf(properties: ExtendedPropertyCollection?, default: EWSFlagStatus): EWSFlagStatus {
        // A null collection, or one without this property, falls back to the default the caller
        // chose.
        val property = properties?.firstOrNull { it.propertyDefinition == FLAG_STATUS } ?: return default
        // The value may come back as a number or as text, so both are read; anything that is
        // neither 1 nor 2, including unparsable text, counts as None.
        return when ((property.value as? Number)?.toInt() ?: property.value?.toString()?.toIntOrNull()) {
            1 -> EWSFlagStatus.Complete
            2 -> EWSFlagStatus.Flagged
            else -> EWSFlagStatus.None
        }
    }

    /** The Email Flag element of that status: 2 flagged, 1 complete, 0 none. */
    @JvmStatic
    fun toEasBuild(properties: ExtendedPropertyCollection?, default: EWSFlagStatus): FlagElement {
        val status = when (statusOf(properties, default)) {
            EWSFlagStatus.Flagged -> "2"
            EWSFlagStatus.Complete -> "1"
            EWSFlagStatus.None -> "0"
        }
        // Only the status is set; the element's other four fields stay null.
        return FlagElement(status, null, null, null, null)
    }
}
