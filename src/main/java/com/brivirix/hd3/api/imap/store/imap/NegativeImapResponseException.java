package com.brivirix.hd3.api.imap.store.imap;

import com.brivirix.hd3.domain.exception.MessagingException;

import java.util.List;

/**
 * Exception thrown when the IMAP server sends a negative response.
 */
public class NegativeImapResponseException extends MessagingException {
    private static final long serialVersionUID = 3725007182205882394L;

    private final List<ImapResponse> mResponses;

    public NegativeImapResponseException(String message, List<ImapResponse> responses) {
        // Every instance carries the fixed type code 110.
        super(110, message);

        mResponses = responses;
    }

    /**
     * @return {@code true} if the IMAP server sent the "BYE" response.
     */
    public boolean wasByeResponseReceived() {
        // Only untagged responses are checked, and the list must not be null.
        for (ImapResponse response : mResponses) {
            // The size check guards the read of element 0, and the keyword match ignores case.
            if (response.getTag() == null) {
                // Untagged response
                if (response.size() >= 1
                        && ImapResponseParser.equalsIgnoreCase(response.getStringOrEmpty(0), "BYE")) {
                    return true;
                }
            }
        }
        return false;
    }
}
