package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.repository.EasRecipientRepository
import com.brivirix.hd3.domain.repository.EditorRepository
import com.brivirix.hd3.domain.repository.GraphMetaRepository

/** The composer's editor settings; the interface declares no member yet. */
class EditorRepositoryImpl : EditorRepository

/** The recipients' S/MIME certificates that Exchange gave (EasRecipient); the interface declares no member yet. */
class EasRecipientRepositoryImpl : EasRecipientRepository

/** Microsoft Graph's sync metadata (GraphMetaData); the interface declares no member yet. */
class GraphMetaRepositoryImpl : GraphMetaRepository
