package com.brivirix.hd3.domain.model

/**
 * The follow-up flag of a message as a server change reports it (ServerEmailChange); no caller
 * reads a member of it yet.
 */
class MessageFlags
