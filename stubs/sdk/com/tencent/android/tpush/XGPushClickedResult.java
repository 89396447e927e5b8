package com.tencent.android.tpush;

/**
 * Stand-in for the XinGe push SDK's XGPushClickedResult: what happened to a shown notification (opened or
 * cleared), its content and the activity it opens.
 */
public class XGPushClickedResult {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;

    private final int actionType;
    private final String content;
    private final String activityName;

    public XGPushClickedResult(int actionType, String content, String activityName) {
        this.actionType = actionType;
        this.content = content;
        this.activityName = activityName;
    }

    public int getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }

    public String getActivityName() {
        return activityName;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", content=" + content
                + ", activityName=" + activityName + "]";
    }
}
