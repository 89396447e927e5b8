package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.meeting.Meeting;
import com.dallalix.kdmoa.bean.meeting.MeetingApproval;
import com.dallalix.kdmoa.bean.meeting.QueryCond;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

/**
 * Client for the meeting server at KConstants.SERVER_URL_MEETING.
 */
public class MeetingBiz extends BaseBiz {

	public MeetingBiz(KDApplication context) {
		super(context);
	}

	/**
	 * The meeting list is requested under the server method "getMyMeetingsNew", and the reply is
	 * read as a list of Meeting.
	 */
	public KMessage<List<Meeting>> getMyMeetings(QueryCond cond) {
		classEntity = List.class;
		subClassEntity = Meeting.class;
		return getMessageWithJsonParams("getMyMeetingsNew", cond);
	}
	
	/**
	 * Detail, related meetings and comment history each send one string argument. Each reply is
	 * kept as a raw String.
	 */
	public KMessage<String> meetingDetail(String cond) {
		classEntity = String.class;
		return getMessageWithStringParams("MeetingDetail", cond);
	}

	public KMessage<String> relatedMeetings(String cond) {
		classEntity = String.class;
		return getMessageWithStringParams("RelatedMeetings", cond);
	}
	
	public KMessage<Object> saveMeetingComment(MeetingApproval cond) {
		classEntity = Object.class;
		return getMessageWithJsonParams("SaveMeetingComment", cond);
	}

	public KMessage<String> commentHistory(String cond) {
		classEntity = String.class;
		return getMessageWithStringParams("CommentHistory", cond);
	}
	@Override
	protected String getURL() {
		return KConstants.SERVER_URL_MEETING;
	}
}
