package com.brivirix.hd3.domain.repository;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;

public interface InstantSendMailRepository {

    /**
     * 부적절한 광고 메시지를 제보할때 사용.
     * @param messageEntity 제보할 메시지
     * @param recipientsTo 제보하려는 메시지의 보낸사람 주소
     * @param subject 제목
     * @param comments 코멘트
     * @return 성공 여부
     */
    boolean forwardSpamMail(MessageEntity messageEntity, String recipientsTo, String subject, String comments);

    /**
     * Like forwardSpamMail, the outcome is a boolean, and the package name is supplied by the
     * caller.
     */
    boolean sendPasswordRecoveryMessage(AccountEntity account, String packageName);
}
