/*
 * Loads and saves visiting cards on the news server URL; both calls parse the reply's info as
 * VisitingCard.
 */
package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.VisitingCard;
import com.dallalix.kdmoa.common.KConstants;

public class CardBiz extends BaseBiz {
    @Override
    protected String getURL() {
        return KConstants.SERVER_URL_NEWS;
    }

    public CardBiz(KDApplication ka) {
        super(ka);
    }

    /**
     * Sends the card id as an encrypted plain string.
     */
    public KMessage<VisitingCard> doQueryVisitingCard(String visitingCardId) {

        classEntity = VisitingCard.class;
        KMessage<VisitingCard> result = getMessageWithStringParams("QueryVisitingCard", visitingCardId);
        return result;
    }

    /**
     * The card is serialized to JSON with the bean package before encryption.
     */
    public KMessage<VisitingCard> doSaveVisitingCard(VisitingCard visitingCard) {
        classEntity = VisitingCard.class;
        KMessage<VisitingCard> result = getMessageWithJsonParams("SaveVisitingCard", visitingCard);
        return result;
    }


}
