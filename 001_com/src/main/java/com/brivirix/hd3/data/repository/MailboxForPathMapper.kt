package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.MailboxProxy
import com.brivirix.hd3.data.model.mapper.mailboxMapper
import kotlin.jvm.functions.FunctionN

// Calls mailboxMapper through the generic 49-argument function interface.
object MailboxForPathMapper : FunctionN<MailboxProxy> {
    /**
     * Must equal the 49 parameters of the typed invoke and the size check below.
     */
    override val arity: Int = 49

    /**
     * Forwards p1..p49 to mailboxMapper in the same order, so this signature must stay in step
     * with mailboxMapper's parameter list.
     */
    fun invoke(p1: Long, p2: String?, p3: String?, p4: String?, p5: Long?, p6: Long?, p7: Long, p8: Long?, p9: String?, p10: Long?, p11: Long?, p12: Long?, p13: Long?, p14: Long?, p15: Long, p16: Long?, p17: String?, p18: Long, p19: Long?, p20: Long?, p21: Long?, p22: Long, p23: Long, p24: Long?, p25: String?, p26: Long?, p27: Long, p28: Long, p29: Long, p30: Long, p31: Long, p32: Long, p33: Long, p34: Long, p35: String?, p36: String?, p37: String?, p38: String?, p39: Long?, p40: Long?, p41: Long, p42: String?, p43: String?, p44: Long?, p45: String?, p46: String?, p47: String?, p48: String?, p49: String?): MailboxProxy {
        return mailboxMapper(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33, p34, p35, p36, p37, p38, p39, p40, p41, p42, p43, p44, p45, p46, p47, p48, p49)
    }

    override fun invoke(vararg args: Any?): MailboxProxy {
        // Checked before any indexing: too few arguments would otherwise fail on an index, and
        // extra ones would be silently ignored.
        if (args.size != 49) {
            throw IllegalArgumentException("Expected 49 arguments")
        }
        // Non-null Long slots use Number.toLong(), so an Int widens to Long; a null there fails
        // the cast. Nullable Long slots need an actual Long or null, and an Int throws
        // ClassCastException. args[i] feeds p(i+1).
        return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
    }
}
