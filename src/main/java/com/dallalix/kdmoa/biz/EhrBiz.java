package com.dallalix.kdmoa.biz;

import com.seldavel.util.Util4Net;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.attendance.AttendanceAbsenceVO;
import com.dallalix.kdmoa.bean.attendance.AttendanceStatisticsVO;
import com.dallalix.kdmoa.bean.attendance.AttendanceSubCond;
import com.dallalix.kdmoa.bean.attendance.AttendanceWQVO;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarDataVO;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarListVO;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCardCond;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCardWQCond;
import com.dallalix.kdmoa.bean.attendance.PunchClockCond;
import com.dallalix.kdmoa.bean.attendance.PunchClockVO;
import com.dallalix.kdmoa.bean.attendance.SXBAbenceCond;
import com.dallalix.kdmoa.bean.attendance.WQCond;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.ehr.AssessmentScheme;
import com.dallalix.kdmoa.bean.ehr.AssessmentSchemeLevel;
import com.dallalix.kdmoa.bean.ehr.EhrApplicationVO;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalQueryCond;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVO;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVONotFlow;
import com.dallalix.kdmoa.bean.ehr.EhrExceptionsVO;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.bean.ehr.FaceTalkSchemeListVO;
import com.dallalix.kdmoa.bean.ehr.FaceTalkSchemeUserListVO;
import com.dallalix.kdmoa.bean.ehr.FaceTalkVO;
import com.dallalix.kdmoa.bean.ehr.PersonAssessmentLevelChange;
import com.dallalix.kdmoa.bean.ehr.WillConfirmedDept;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.widget.attachment.Attachment;

import java.util.List;

/**
 * Client for the EHR server. Every request here goes to KConstants.SERVER_URL_EHR through getURL.
 */
public class EhrBiz extends BaseBiz {

	public EhrBiz(KDApplication context) {
		super(context);
		// corpCode goes into the shared params only when the application, its user group and the
		// EHR user all exist. Otherwise every request from this instance goes out without it.
		if (context != null && context.getUserGroup() != null) {
			EhrUser user = context.getUserGroup().getEhrUser();
			if (user != null) {
				params.put("corpCode", user.getCorpPk());
			}
		}
	}

	/**
	 * The inherited reply-type fields are set before each call. classEntity names the container
	 * and subClassEntity the element type, so this reply is read as a list of EhrExceptionsVO.
	 */
	public KMessage<List<EhrExceptionsVO>> queryMyExceptions(String ehrUserPK) {
		subClassEntity = EhrExceptionsVO.class;
		classEntity = List.class;
		return getMessageWithStringParams("QueryException", ehrUserPK);

	}

	public KMessage<List<EhrApplicationVO>> queryApplyList(String ehrUserPK) {
		return getMessageWithStringParams("QueryApplyList", ehrUserPK);
	}

	/**
	 * tag is the server method name, so this one entry point sends any kind of application.
	 * classEntity is cleared, so no reply type is given to the older JSON sender.
	 */
	public KMessage<?> submitApply(EhrApplicationVO app, String tag) {
		classEntity = null;

		return getMessageWithJsonParamsOld(tag, app);
	}

	public KMessage<String> queryApprovalDetail(EhrApprovalQueryCond paraObj) {
		classEntity = String.class;
		return getMessageWithJsonParams("QueryApprovalDetail", paraObj);
	}

	public KMessage<String> queryApprovalSugg(String detailPK) {
		classEntity = String.class;
		return getMessageWithStringParams("QueryApprovalSuggestion", detailPK);
	}

	public KMessage<List<EhrUser>> submitApproval(EhrApprovalVO approval) {
		subClassEntity = EhrUser.class;
		classEntity = List.class;
		return getMessageWithJsonParams("SubmitApproval", approval);
	}

	/**
	 * This request is built by hand rather than through the shared helpers. The method name and
	 * the encrypted Base64 payload are written into params and posted directly.
	 */
	public KMessage<Attachment> doUploadAttachment(String base64) {
		params.put("method", "UploadAttachment");
		params.put("params", encrypt(base64));

		String result = Util4Net.httpPost(getURL(), params,
				60000);
		// A null response from the post gives null rather than a KMessage, so callers must check
		// for null.
		if (result != null) {
			return toKMessage(result, Attachment.class);
		}
		return null;
	}

	@Override
	protected String getURL() {
		return KConstants.SERVER_URL_EHR;
	}

	public KMessage<String> updateInfo(KUser paraObj) {
		classEntity = String.class;
		return getMessageWithJsonParams("UpdateInfo", paraObj);
	}

	public KMessage<String> bindPhone(KUser paraObj) {
		classEntity = String.class;
		return getMessageWithJsonParams("BindPhone", paraObj);
	}

	public KMessage<List<AssessmentScheme>> doQueryAssessmentScheme(EhrApprovalQueryCond paraObj) {
		subClassEntity = AssessmentScheme.class;
		classEntity = List.class;
		return getMessageWithJsonParams("QueryAssessmentScheme", paraObj);
	}

	public KMessage<List<AssessmentSchemeLevel>> doQueryPeExamineeList(EhrApprovalQueryCond paraObj) {
		subClassEntity = AssessmentSchemeLevel.class;
		classEntity = List.class;
		return getMessageWithJsonParams("QueryPeExamineeList", paraObj);
	}

	public KMessage<List<EhrUser>> doSubmitApprovalNotFlow(EhrApprovalVONotFlow approval) {
		subClassEntity = EhrUser.class;
		classEntity = List.class;
		return getMessageWithJsonParams("SubmitApprovalNotFlow", approval);
	}

	public KMessage<String> doChangePersonAssessment(PersonAssessmentLevelChange approval) {
		classEntity = String.class;
		return getMessageWithJsonParams("ChangePersonAssessment", approval);
	}

	public KMessage<List<WillConfirmedDept>> doQueryDeptList(EhrApprovalQueryCond paraObj) {
		subClassEntity = WillConfirmedDept.class;
		classEntity = List.class;
		return getMessageWithJsonParams("QueryDeptList", paraObj);
	}

	/**
	 * The method string is sent exactly as written. Changing its spelling changes which server
	 * method is called.
	 */
	public KMessage<List<FaceTalkSchemeListVO>> doQueryFackTalkSchemeList(String userPk) {
		subClassEntity = FaceTalkSchemeListVO.class;
		classEntity = List.class;
		return getMessageWithStringParams("QueryFackTalkSchemeList", userPk);
	}

	public KMessage<List<FaceTalkSchemeUserListVO>> doQueryFackTalkSchemeUserList(EhrApprovalQueryCond paraObj) {
		subClassEntity = FaceTalkSchemeUserListVO.class;
		classEntity = List.class;
		return getMessageWithJsonParams("QueryFackTalkSchemeUserList", paraObj);
	}

	public KMessage<Object> doSubmitFaceTalk(FaceTalkVO approval) {
		classEntity = Object.class;
		return getMessageWithJsonParams("SubmitFaceTalk", approval);
	}

	public KMessage<String> doQueryPeriodExamLv(String assessTaskId) {
		classEntity = String.class;
		return getMessageWithStringParams("QueryPeriodExamLv", assessTaskId);
	}

	public KMessage<FaceTalkVO> doQueryFaceTalkDetail(EhrApprovalQueryCond paraObj) {
		classEntity = FaceTalkVO.class;
		return getMessageWithJsonParams("QueryFaceTalkDetail", paraObj);
	}

	/**
	 * The attendance calls below each read a single object from the reply, not a list. The list
	 * type belongs to the fields inside that object.
	 */
	public KMessage<PunchClockVO> doAttendanceInformation(PunchClockCond paraObj) {
		classEntity = PunchClockVO.class;
		return getMessageWithJsonParams("AttendanceInformation", paraObj);
	}

	public KMessage<PunchClockVO> doSubAtten(AttendanceSubCond subCond) {
		classEntity = PunchClockVO.class;
		return getMessageWithJsonParams("SubAtten", subCond);
	}

	public KMessage<MyAttendanceCalendarDataVO> doGetMyAttendanceCard(MyAttendanceCardCond subCond) {
		classEntity = MyAttendanceCalendarDataVO.class;
		return getMessageWithJsonParams("GetMyAttendanceCard", subCond);
	}

	public KMessage<AttendanceStatisticsVO> doGetAttendanceStatistics(MyAttendanceCardCond subCond) {
		classEntity = AttendanceStatisticsVO.class;
		return getMessageWithJsonParams("GetAttendanceStatistics", subCond);
	}

	public KMessage<AttendanceAbsenceVO> doGetSXBAbenceListInfo(SXBAbenceCond subCond) {
		classEntity = AttendanceAbsenceVO.class;
		return getMessageWithJsonParams("GetSXBAbenceListInfo", subCond);
	}

	public KMessage<AttendanceWQVO> doGetWQListInfo(WQCond subCond) {
		classEntity = AttendanceWQVO.class;
		return getMessageWithJsonParams("GetWQListInfo", subCond);
	}

	public KMessage<MyAttendanceCalendarListVO> doGetMyAttendanceCardWQList(MyAttendanceCardWQCond cond) {
		classEntity = MyAttendanceCalendarListVO.class;
		return getMessageWithJsonParams("GetMyAttendanceCardWQList", cond);
	}
}
