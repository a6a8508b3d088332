package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.MailboxProxy
import com.brivirix.hd3.data.model.mapper.mailboxMapper
import kotlin.jvm.functions.FunctionN
import kotlin.jvm.internal.FunctionReferenceImpl

/* Function reference to mailboxMapper, taking 49 arguments. */
internal object MailboxRepositoryImplGetMailboxesForSyncAndMailboxKind : FunctionReferenceImpl(49, Class.forName("com.brivirix.hd3.data.model.mapper.MailboxMapperKt"), "mailboxMapper", "mailboxMapper(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/Long;Ljava/lang/String;JLjava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;JJLjava/lang/Long;Ljava/lang/String;Ljava/lang/Long;JJJJJJJJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/Long;JLjava/lang/String;Ljava/lang/String;Ljava/lang/Long;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/brivirix/hd3/data/model/MailboxProxy;", 1), FunctionN<Any?> {

    /**
     * Typed entry point: direct callers get compile-time checks on all 49 parameter types.
     */
    operator fun invoke(
        value0: Long, value1: String, value2: String, value3: String, value4: Long?, value5: Long?, value6: Long, value7: Long?,
        value8: String?, value9: Long?, value10: Long?, value11: Long?, value12: Long?, value13: Long?, value14: Long, value15: Long?, value16: String?, value17: Long,
        value18: Long?, value19: Long?, value20: Long?, value21: Long, value22: Long, value23: Long?, value24: String?, value25: Long?, value26: Long, value27: Long,
        value28: Long, value29: Long, value30: Long, value31: Long, value32: Long, value33: Long, value34: String?, value35: String?, value36: String?, value37: String?,
        value38: Long?, value39: Long?, value40: Long, value41: String?, value42: String?, value43: Long?, value44: String?, value45: String?, value46: String?,
        value47: String?, value48: String?): MailboxProxy {
        // Arguments are matched by position alone. Neighbouring Long? and String? values share
        // types, so swapping two of them here, or reordering mailboxMapper's parameters, compiles
        // cleanly and silently fills the wrong fields.
        return mailboxMapper(value0, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, value14, value15, value16,
            value17, value18, value19, value20, value21, value22, value23, value24, value25, value26, value27, value28, value29, value30, value31, value32, value33, value34, value35, value36, value37,
            value38, value39, value40, value41, value42, value43, value44, value45, value46, value47, value48)
    }

    /**
     * Untyped entry used through FunctionN, which Kotlin requires once a function has more than 22
     * parameters.
     */
    override operator fun invoke(vararg args: Any?): Any? {
        // A wrong argument count throws IllegalArgumentException before any element is cast.
        require(args.size == 49) { "Expected 49 arguments" }
        // Non-null Long positions are read through Number, so an Int or Short is widened and a
        // Double is truncated, with 7.9 becoming 7. Nullable Long positions accept only a boxed
        // Long, so an Int there throws ClassCastException. A null at any non-null position fails
        // its cast.
        return invoke((args[0] as Number).toLong(), args[1] as String, args[2] as String, args[3] as String, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?,
            args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?,
            (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(),
            args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(),
            (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?,
            (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(),
            (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(),
            (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?,
            args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(),
            args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?,
            args[46] as String?, args[47] as String?, args[48] as String?)
    }
}
