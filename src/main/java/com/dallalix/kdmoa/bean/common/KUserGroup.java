/*
 * Bundles one user's data across several areas: the core KUser, the news, FAQ and EHR user
 * records, business type classes, two AppGrid lists, switch configs, a calendar click address and
 * a person-in-charge flag. Lists are stored and returned by reference, so changes made through a
 * returned list show up here.
 */
package com.dallalix.kdmoa.bean.common;

import com.dallalix.kdmoa.bean.attendance.KSwitchConfig;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.bean.faq.FaqUser;
import com.dallalix.kdmoa.bean.news.NewsUser;

import java.util.List;

public class KUserGroup {
	
	private KUser kedaUser;
	private NewsUser newsUser;
	private FaqUser faqUser;
	private EhrUser ehrUser;
	private List<String> businessTypeClass;
	private List<AppGrid> appGrids;
	/**
	 * menuConfig uses the same AppGrid type as appGrids but is kept in its own list. setMenuConfig
	 * stores the given list itself.
	 */
	private List<AppGrid> menuConfig;
    /**
     * The accessors getkSwitchConfigList and setkSwitchConfigList keep the lowercase k from the
     * field name.
     */
    private List<KSwitchConfig> kSwitchConfigList;

    public List<KSwitchConfig> getkSwitchConfigList() {
        return kSwitchConfigList;
    }

    public void setkSwitchConfigList(List<KSwitchConfig> kSwitchConfigList) {
        this.kSwitchConfigList = kSwitchConfigList;
    }

    public List<AppGrid> getMenuConfig() {
        return menuConfig;
    }

    public void setMenuConfig(List<AppGrid> menuConfigs) {
        this.menuConfig = menuConfigs;
    }

    public List<AppGrid> getAppGrids() {
		return appGrids;
	}

	public void setAppGrids(List<AppGrid> appGrids) {
		this.appGrids = appGrids;
	}

	public KUser getKedaUser() {
		return kedaUser;
	}

	public void setKedaUser(KUser kedaUser) {
		this.kedaUser = kedaUser;
	}

	public EhrUser getEhrUser() {
		return ehrUser;
	}

	public void setEhrUser(EhrUser ehrUser) {
		this.ehrUser = ehrUser;
	}

	public NewsUser getNewsUser() {
		return newsUser;
	}

	public void setNewsUser(NewsUser newsUser) {
		this.newsUser = newsUser;
	}

	public FaqUser getFaqUser() {
		return faqUser;
	}

	public void setFaqUser(FaqUser faqUser) {
		this.faqUser = faqUser;
	}

	public List<String> getBusinessTypeClass() {
		return businessTypeClass;
	}

	public void setBusinessTypeClass(List<String> businessTypeClass) {
		this.businessTypeClass = businessTypeClass;
	}

    /**
     * This plain string is not parsed or checked in this class.
     */
    private String  psmsCalendarClickAddress;

    public String getPsmsCalendarClickAddress() {
        return psmsCalendarClickAddress;
    }

    public void setPsmsCalendarClickAddress(String psmsCalendarClickAddress) {
        this.psmsCalendarClickAddress = psmsCalendarClickAddress;
    }

    public String getIsPersonInCharge() {
        return IsPersonInCharge;
    }

    public void setIsPersonInCharge(String isPersonInCharge) {
        // The field name is capitalized and the parameter is not, so the assignment needs no
        // "this.".
        IsPersonInCharge = isPersonInCharge;
    }

    /**
     * This flag is a string that starts as "false", so it reads "false" rather than null until
     * set. Compare it with equals, because any text can be stored.
     */
    private String   IsPersonInCharge = "false";
}
