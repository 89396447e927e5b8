package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.faq.Answer;
import com.dallalix.kdmoa.bean.faq.FaqInitData;
import com.dallalix.kdmoa.bean.faq.FaqUser;
import com.dallalix.kdmoa.bean.faq.FaqUserMessage;
import com.dallalix.kdmoa.bean.faq.QueryMsgCond;
import com.dallalix.kdmoa.bean.faq.QueryQuestionCond;
import com.dallalix.kdmoa.bean.faq.Question;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

/**
 * Client for the FAQ server at KConstants.SERVER_URL_FAQ.
 */
public class FaqBiz extends BaseBiz {

	public FaqBiz(KDApplication context) {
		super(context);
	}

	public KMessage<FaqInitData> doInitFaq( FaqInitData initData ) {
		classEntity = FaqInitData.class;
		return getMessageWithJsonParams("InitFaq", initData);
	}

	public KMessage<List<Question>> doQueryQuestionList(QueryQuestionCond cond) {
		classEntity = List.class;
		subClassEntity = Question.class;
		return getMessageWithJsonParams("QueryQuestionList", cond);
	}

	public KMessage<Question> doQueryQuestionDetail( Question question ) {
		classEntity = Question.class;
		return getMessageWithJsonParams("QueryQuestionDetail", question);
	}

	public KMessage<Question> doAskQuestion( Question question ) {
		classEntity = Question.class;
		return getMessageWithJsonParams("AskQuestion", question);		
	}

	public KMessage<Question> doAskQuestionByStep( Question question ){
		classEntity = Question.class;
		return getMessageWithJsonParams("AskQuestionByStep", question);	
	
	}
	
	/**
	 * Answering returns the updated Question, not the Answer that was sent.
	 */
	public KMessage<Question> doAnswer(Answer answer) {
		classEntity = Question.class;
		return getMessageWithJsonParams("Answer", answer);		
	}

	/**
	 * Voting reads the reply as a plain Object. No typed result is taken from it.
	 */
	public KMessage<Object> doVoteAnswer(Answer answer) {
		classEntity = Object.class;
		return getMessageWithJsonParams("VoteAnswer", answer);		
	}

	public KMessage<Question> doSetBest(Answer answer) {
		classEntity = Question.class;
		return getMessageWithJsonParams("SetBest", answer);		
	}

	/**
	 * Unlike the other calls, the image is sent as is. params are filled directly, isEncrypt is
	 * set to "false", and the call goes through getMessageWithParamsFixed rather than the JSON
	 * helper.
	 */
	public KMessage<String> doUploadImage( String base64 ) {
		params.put("method", "UploadImage");
		params.put("params", base64);
		params.put("isEncrypt", "false");
		classEntity = String.class;
		return getMessageWithParamsFixed();		
	}

	public KMessage<Object> doCollectQuestion(Question question) {
		classEntity = Object.class;
		return getMessageWithJsonParams("CollectQuestion", question);
	}

	public KMessage<FaqUser> doQueryUserInfo(FaqUser user) {
		classEntity = FaqUser.class;
		return getMessageWithJsonParams("QueryUserInfo", user);
	}

	public KMessage<List<FaqUserMessage>> doQueryMessages(QueryMsgCond cond) {
		classEntity = List.class;
		subClassEntity = FaqUserMessage.class;
		return getMessageWithJsonParams("QueryMessages", cond);
	}

	@Override
	protected String getURL() {
		return KConstants.SERVER_URL_FAQ;
	}
}
