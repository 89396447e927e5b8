package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.news.Agreement;
import com.dallalix.kdmoa.bean.news.Comment;
import com.dallalix.kdmoa.bean.news.CommentQueryCond;
import com.dallalix.kdmoa.bean.news.News;
import com.dallalix.kdmoa.bean.news.NewsQueryCond;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

/**
 * Client for the news server at KConstants.SERVER_URL_NEWS.
 */
public class NewsBiz extends BaseBiz {

	public NewsBiz(KDApplication context) {
		super(context);
	}

	public KMessage<List<News>> queryNewsList(NewsQueryCond cond) {
		subClassEntity = News.class;
		classEntity = List.class;
		return getMessageWithJsonParams("QueryNewsList", cond);
	}
	
	/**
	 * Submitting a comment or an agreement returns a plain String. Only the comment query returns
	 * a typed list.
	 */
	public KMessage<String> SubmitComment(Comment cond) {
		classEntity = String.class;
		return getMessageWithJsonParams("SubmitComment", cond);
	}

	public KMessage<List<Comment>> QueryNewsComments(CommentQueryCond cond) {
		subClassEntity = Comment.class;;
		classEntity = List.class;
		return getMessageWithJsonParams("QueryNewsComments", cond);
	}
	
	public KMessage<String> SubmitAgreement(Agreement cond) {
		classEntity = String.class;
		return getMessageWithJsonParams("SubmitAgreement", cond);
	}
	
	@Override
	protected String getURL() {
		return KConstants.SERVER_URL_NEWS;
	}
}
