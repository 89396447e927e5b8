/*
 * Holds one news item as a mutable bean whose class is annotated for table t_news. Only eight
 * fields carry @Column (id, title, titlePic, titlePic2, lastModifiedOn, address, topic, istop),
 * with id as the primary key; the others are plain properties without column annotations.
 * Accessors store and return values unchanged.
 */
package com.dallalix.kdmoa.bean.news;

import com.seldavel.ahibernate.annotation.Column;
import com.seldavel.ahibernate.annotation.PrimaryKey;
import com.seldavel.ahibernate.annotation.Table;

/**
 * 新闻名称: News <br>
 *
 * 功能描述:新闻bean
 *
 */
@Table(name="t_news")
public class News {

    /**
     * This is a primitive int, so a News whose id was never set holds 0, not null.
     */
    @Column(name="id")
    @PrimaryKey(autoCreate=false)
    private int id;
    
    @Column(name="title")
    private String title;

    @Column(name="titlePic")
    private String titlePic;

    @Column(name="titlePic2")
    private String titlePic2;
    
    private String content;

    private String resume;

    /**
     * Like sort, dr, topic and istop, this is an Integer, so an unset value is null; unboxing a
     * null getTimes() result into an int throws NullPointerException.
     */
    private Integer times;

    /**
     * Kept as a String; nothing here parses it or checks its format.
     */
    @Column(name = "lastModifiedOn")
    private String lastModifiedOn;

    @Column(name = "address")
    private String address; // 地点

    private String source;
    
    @Column(name = "topic")
    private Integer topic;
    
    @Column(name = "istop")
    private Integer istop;

    private String topicname;
    
    private Integer sort; // 排序

    private Integer dr;

    /**
     * toptime is a plain String, and nothing in this class ties it to istop; each must be set on
     * its own.
     */
    private String toptime;
    
    /**
     * This is a primitive int, so it reads 0 until setCanComment is called.
     */
    private int canComment; //当前新闻是否可以被评论

    public int getCanComment() {
		return canComment;
	}
	public void setCanComment(int canComment) {
		this.canComment = canComment;
	}
	public Integer getDr() {
        return dr;
    }

    public void setDr(Integer dr) {
        this.dr = dr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitlePic() {
        return titlePic;
    }

    public void setTitlePic(String titlePic) {
        this.titlePic = titlePic;
    }

    public Integer getTopic() {
        return topic;
    }

    public void setTopic(Integer topic) {
        this.topic = topic;
    }

    public String getTopicname() {
        return topicname;
    }

    public void setTopicname(String topicname) {
        this.topicname = topicname;
    }

    public Integer getIstop() {
        return istop;
    }

    public void setIstop(Integer istop) {
        this.istop = istop;
    }

    public String getToptime() {
        return toptime;
    }

    public void setToptime(String toptime) {
        this.toptime = toptime;
    }
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    
    public String getLastModifiedOn() {
        return lastModifiedOn;
    }

    public void setLastModifiedOn(String lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }
    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitlePic2() {
		return titlePic2;
	}
	public void setTitlePic2(String titlePic2) {
		this.titlePic2 = titlePic2;
	}
}
