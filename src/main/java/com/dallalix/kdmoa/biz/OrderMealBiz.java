package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.kmoa.MealOrderVO;
import com.dallalix.kdmoa.bean.kmoa.MealRequest;
import com.dallalix.kdmoa.bean.kmoa.QuestionRequest;
import com.dallalix.kdmoa.bean.kmoa.QuestionnaireVo;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

/**
 * Client for the meal-ordering server at KConstants.SERVER_URL_ORDER_MEAL.
 */
public class OrderMealBiz extends BaseBiz {

	public OrderMealBiz(KDApplication context) {
		super(context);
	}

	/**
	 * Only the account is passed in. It is wrapped in a MealRequest so the server receives a JSON
	 * object.
	 */
	public KMessage<MealOrderVO> GetMealOrder (String loginUserAccount) {
		classEntity = MealOrderVO.class;
		return getMessageWithJsonParams("GetMealOrder",new MealRequest(loginUserAccount));
	}

	public KMessage<List<QuestionnaireVo>> GetMyQuestionnaire (QuestionRequest paramer) {
		return getMessageWithJsonParams("GetMyQuestionnaire",paramer);
	}

	/**
	 * isOrderMeal is passed as a String and goes into the same MealRequest as the account.
	 */
	public KMessage<MealOrderVO> OrderMeal (String loginUserAccount,String isOrderMeal) {
		classEntity = MealOrderVO.class;
		return getMessageWithJsonParams("OrderMeal",new MealRequest(loginUserAccount,isOrderMeal));
	}

	@Override
	protected String getURL() {
		return KConstants.SERVER_URL_ORDER_MEAL;
	}
	
}
