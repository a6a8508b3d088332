package com.brivirix.hd3.domain.annotation

/**
 * Marks an enum whose values are persisted by ordinal: its entries may be added only at the end,
 * never reordered or removed.
 */
interface OrderSensitivePersistedEnum
